/*
 * Collects credit-card details for a payment, reformats some fields as the user types, and
 * validates them. Each field is checked when it loses focus and again, in screen order, when the
 * next button is tapped. onCreate reads the amount and order id from the launching intent, and
 * skips view setup if either is missing. A successful submit copies the fields into one reused
 * CreditCard and passes it, with the amount and order id, to CreditCardVerifyCodeActivity. Some of
 * that screen's result codes are then passed back to this screen's caller, which also closes this
 * screen.
 */
package com.talvalio.ui.activity.creditcardpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ConfirmDialog;
import com.drarinor.applib.widget.EditTextCheckable;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.DialogHelper;
import com.talvalio.common.manager.CardUtils;
import com.talvalio.model.CreditCard;
import com.talvalio.util.CommonUtil;

import java.util.Locale;

public class AddCreditCardActivity extends BaseActivity {
	
	private EditTextCheckable etCardNo;
	private EditTextCheckable etCardOwner;
	private EditTextCheckable etIdCardNo;
	private EditTextCheckable etExpiryDate;
	private EditTextCheckable etCvv2;
	private EditTextCheckable etTel;
	private TextView tvPayType;
	private EditTextCheckable etInput;
	private CheckBox cbAgree;
	/**
	 * Amount from the launching intent; it is never negative once checkIntentParams has passed.
	 */
	private int totalAmount;
	private String orderId = "";
	/**
	 * Created on the first submit and reused by later ones, so each tap overwrites the previous
	 * values.
	 */
	private CreditCard creditCard;
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getResources().getString(R.string.activity_add_credit_card);
        setPageInfo(this, title);
        setContentView(R.layout.activity_add_credit_card);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title); 
        // checkIntentParams has already called finish() when it returns false, so the views are
        // not set up on a screen that is closing.
        if (checkIntentParams()) {
        	initViews();
        	initViewData();
        }
    }
    
    /** 校验入参：总支付金额、订单号 */
	private boolean checkIntentParams() {
		Intent intent = getIntent();
		// The default of -1 makes a missing extra fail the check below, while an amount of 0 is
		// still accepted.
		totalAmount = intent.getIntExtra(Constants.ExtraKey.AMOUNT, -1);
		if (totalAmount < 0) {
			ToastUtils.makeShortToast("缺少必须入参：总支付金额");
			finish();
			return false;
		}
		// Only the presence of the key is required; the value it holds is stored without further
		// checks.
		if (intent.hasExtra("orderId")) {
			orderId = intent.getStringExtra("orderId");
		} else {
			ToastUtils.makeShortToast("缺少必须入参：订单号");
			finish();
			return false;
		}
		return true;
	}

	private void initViews() {
		tvPayType = (TextView) findViewById(R.id.tv_payType);
		etInput = (EditTextCheckable) findViewById(R.id.et);
		etCardNo= (EditTextCheckable) findViewById(R.id.et_card_no);
		etCardOwner= (EditTextCheckable) findViewById(R.id.et_card_owner);
		etIdCardNo= (EditTextCheckable) findViewById(R.id.et_id_card_no);
		etExpiryDate= (EditTextCheckable) findViewById(R.id.et_expiry_date);
		etCvv2= (EditTextCheckable) findViewById(R.id.et_cvv2);
		etTel= (EditTextCheckable) findViewById(R.id.et_tel);
		cbAgree = (CheckBox) findViewById(R.id.cb_agree);
	}
	
	private void initViewData() {
		tvPayType.setText(R.string.bcmpay);
		
		// One listener is shared by three fields and branches on the id of the view that changed.
		EditTextCheckable.TextChangeListener textChangeListener = new EditTextCheckable.TextChangeListener() {
			@Override
			public boolean onAfterTextChanged(EditTextCheckable s, Editable content) {
				String newValue = content.toString();
				// No reformatting happens unless changeAfterCount is positive; the text is then
				// left as typed.
				if (changeAfterCount > 0) {
					//银行卡、身份证，格式化输入
					if (s.getId() == etCardNo.getId() || s.getId() == etIdCardNo.getId()) {
						newValue = FormatUtils.formatWithSpaces(newValue);
						if (s.getId() == etIdCardNo.getId()) {
							newValue = newValue.toUpperCase(Locale.getDefault());
						}
					//有效期，在前两位后添加一个斜杠
					} else if (s.getId() == etExpiryDate.getId()) {
						//月份首位只能为0或1，月份不能为00且不能超过12
						if (changeAfterCount == 1) {
							if (newValue.length() == 1) {
								if (!newValue.equals("0") && !newValue.equals("1")) {
									newValue = "";
								}
							} else if (newValue.length() == 2) {
								if (newValue.startsWith("0")) {
									if (newValue.equals("00")) {
										newValue = "0";
									}
								} else if (newValue.startsWith("1")) {
									if (!newValue.endsWith("0") && !newValue.endsWith("1") && !newValue.endsWith("2")) {
										newValue = newValue.substring(0, 1);
									}
								}
							}
						}
						// Non-digits are stripped before the slash is added again, so typing "122"
						// or editing "12/2" both give "12/2". Two digits give "12/", with the
						// slash already in place.
						newValue = FormatUtils.digitsOnly(newValue);
						if (newValue.length() >= 2) {
							newValue = newValue.substring(0, 2) + "/" + newValue.substring(2);
						}
					//身份证号中的字母转为大写
					} else if (s.getId() == etIdCardNo.getId()) {
						newValue = newValue.toUpperCase(Locale.getDefault()); 
					}
				}
				// applyDiff is called only when formatting changed the text; unchanged input is
				// left alone.
				if (!newValue.equals(content.toString())) {
					applyDiff(content, newValue);
				}
				return true;
			}
		};
		
		etCardNo.setOnTextChangedListener(textChangeListener);
		etIdCardNo.setOnTextChangedListener(textChangeListener);
		etExpiryDate.setOnTextChangedListener(textChangeListener);
		
		EditTextCheckable.OnCheckableFocusChangeListener checkableFocusListener = new EditTextCheckable.OnCheckableFocusChangeListener() {
			@Override
			public void onCheckableFocusChange(EditTextCheckable s, boolean hasFocus) {
				// Empty fields and fields gaining focus are not checked, so clearing a field keeps
				// its last valid state.
				if (s.length() > 0 && !hasFocus) {
					switch (s.getId()) {
						case R.id.et_card_no :
							// The card number is checked with isEngineNumberValid, the same check
							// used on submit.
							s.setValid(CommonUtil.isEngineNumberValid(s.getText().toString()));
							break;
						case R.id.et_card_owner :
							s.setValid(CardUtils.isWithinMaxLength(s.getText().toString()));
							break;
						case R.id.et_id_card_no :
							s.setValid(CardUtils.isValidIdCardNo(s.getText().toString()));
							break;
						case R.id.et_expiry_date :
							s.setValid(CardUtils.isValidExpiryDate(s.getText().toString()));
							break;
						case R.id.et_cvv2 :
							s.setValid(CommonUtil.isThreeDigitCode(s.getText().toString()));
							break;
						case R.id.et_tel :
							s.setValid(CommonUtil.isMobileNumber(s.getText().toString()));
							break;
						default :
							break;
					}
				}
			}
		};
		etCardNo.setOnCheckableFocusChangeListener(checkableFocusListener);
		etCardOwner.setOnCheckableFocusChangeListener(checkableFocusListener);
		etIdCardNo.setOnCheckableFocusChangeListener(checkableFocusListener);
		etExpiryDate.setOnCheckableFocusChangeListener(checkableFocusListener);
		etCvv2.setOnCheckableFocusChangeListener(checkableFocusListener);
		etTel.setOnCheckableFocusChangeListener(checkableFocusListener);
		
	}

	private void fillCreditCard() {
		if (creditCard == null) {
			creditCard = new CreditCard();
		}
		// Card and ID numbers pass through trimNoSpaces because the live formatter inserts spaces.
		creditCard.setCardNo(FormatUtils.trimNoSpaces(etCardNo.getText()));
		creditCard.setName(etCardOwner.getText().toString().trim());
		creditCard.setIdCardNo(FormatUtils.trimNoSpaces(etIdCardNo.getText()));
		creditCard.setExpiryDate(etExpiryDate.getText().toString().trim());
		creditCard.setCvv2(etCvv2.getText().toString().trim());
		creditCard.setTel(etTel.getText().toString().trim());
	}
	
	public void onClick(final View v) {
		// Taps that CommonUtil.isFastClick rejects are ignored, so a rapid double tap does not
		// start the verify screen twice.
		if (CommonUtil.isFastClick()) return; 
		switch (v.getId()) {
			case R.id.ll_toolbar_left :
				// The toolbar back button shows the same cancel confirmation as the key handler;
				// the event argument is not used there, so null is passed.
				handleKeyEvent(null);
				break;
			case R.id.ib_expiry_date_help :
				DialogHelper.showImageDialog(this, R.drawable.img_iv_add_credit_card_help_expiry_date);
				break;
			case R.id.ib_cvv2_help :
				DialogHelper.showImageDialog(this, R.drawable.img_iv_add_credit_card_help_cvv2);
				break;
			case R.id.tv_agreement :
				CardUtils.openBocomSignAgreement(this);
				break;
			case R.id.btn_next :
				fillCreditCard();
				
				// Validation uses the cleaned values in creditCard rather than the raw field text.
				// The first field that fails gets focus with the cursor at its end, and the rest
				// are not checked.
				etCardNo.setValid(CommonUtil.isEngineNumberValid(creditCard
						.getCardNo()));
				etCardNo.refreshIcon();
				if (!etCardNo
						.checkValidity(R.string.add_credit_card_err_tip_card_no)) {
					etCardNo.requestFocus();
					etCardNo.setSelection(etCardNo.length());
					break;
				}

				etCardOwner.setValid(CardUtils.isWithinMaxLength(creditCard
						.getName()));
				etCardOwner.refreshIcon();
				if (!etCardOwner
						.checkValidity(R.string.add_credit_card_err_tip_card_owner)) {
					etCardOwner.requestFocus();
					etCardOwner.setSelection(etCardOwner.length());
					break;
				}

				etIdCardNo.setValid(CardUtils.isValidIdCardNo(creditCard.getIdCardNo()));
				etIdCardNo.refreshIcon();
				if (!etIdCardNo
						.checkValidity(R.string.add_credit_card_err_tip_id_card_no)) {
					etIdCardNo.requestFocus();
					etIdCardNo.setSelection(etIdCardNo.length());
					break;
				}

				etExpiryDate.setValid(CardUtils.isValidExpiryDate(creditCard
						.getExpiryDate()));
				etExpiryDate.refreshIcon();
				if (!etExpiryDate
						.checkValidity(R.string.add_credit_card_err_tip_expiry_date)) {
					etExpiryDate.requestFocus();
					etExpiryDate.setSelection(etExpiryDate.length());
					break;
				}

				etCvv2.setValid(CommonUtil.isThreeDigitCode(creditCard.getCvv2()));
				etCvv2.refreshIcon();
				if (!etCvv2
						.checkValidity(R.string.add_credit_card_err_tip_cvv2)) {
					etCvv2.requestFocus();
					etCvv2.setSelection(etCvv2.length());
					break;
				}

				etTel.setValid(CommonUtil.isMobileNumber(creditCard.getTel()));
				etTel.refreshIcon();
				if (!etTel
						.checkValidity(R.string.add_credit_card_err_tip_tel)) {
					etTel.requestFocus();
					etTel.setSelection(etTel.length());
					break;
				}
				// The agreement box is checked last, only after every field has passed.
				if (!cbAgree.isChecked()) {
					ToastUtils.makeShortToastRes(R.string.add_credit_card_agreement_err);
					break;
				}
				
				etInput.requestFocus();
				
				//跳转到信用卡签约/验证短信验证码页面
				Intent intent = new Intent(this, CreditCardVerifyCodeActivity.class);
				intent.setAction("actionForSign");
				intent.putExtra("creditCard", creditCard);
				intent.putExtra(Constants.ExtraKey.AMOUNT, totalAmount);
				intent.putExtra("orderId", orderId);
				// Request code 118; onActivityResult below acts on the result code only, without
				// checking this value.
				startActivityForResult(intent, 118);
				break;
			default :
				break;
		}
	}

	@Override
	public boolean handleKeyEvent(final KeyEvent event) {
		new ConfirmDialog.Builder(this)
				.setMessage(R.string.add_credit_card_cancel_confirm_msg)
				.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {

					@Override
					public void onNegativeClick(final View view) {
					}

					@Override
					public void onPositiveClick(final View view) {
						// 确认后关闭当前页面
						finish();
					}
				}).create().show();
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 1011, 1010 and 1008 are passed to this screen's caller, and this screen
		// closes. Any other code, including the user backing out, leaves the form open for
		// editing.
		if (resultCode == 1011) {
			setResult(resultCode);
			finish();
		} else if (resultCode == 1010 || resultCode == 1008) {
			setResult(resultCode);
			finish();
		}
	}

	@Override
	public String getScreenName() {
		return MainApplication.loadString(R.string.event_cxyapp_p_cc_addCreditCard);
	}
}
