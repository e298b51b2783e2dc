/*
 * Registers a new account from a phone number, verification code and password on the login layout,
 * with an agreement text that opens the user agreement page. initData loads the agreement URL from
 * the cached app settings or from AppSettingsTask, wires shared focus and text listeners, prefills
 * the phone from the intent and sets focus. Send-code runs REQUEST_VERIFY_CODE and, on true,
 * starts countDownHelper, which locks the phone field for 60 seconds. Submit validates the three
 * fields in order and runs REQUEST_SIGNUP with the MD5 of the password. Success logs the user in
 * through UserManager and closes the page, after a dialog if the server returned a message.
 */
package com.talvalio.ui.activity.usergrant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarinor.applib.callback.OnFinishListener;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.EditTextCheckable;
import com.drarinor.applib.widget.EditTextCheckable.TextChangeListener;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.TaskActivity;
import com.talvalio.common.config.CarConfig;
import com.talvalio.common.manager.DialogHelper;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.common.task.ActivityCountDownTimer;
import com.talvalio.common.task.AppSettingsTask;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.CommonUtil;
import com.talvalio.util.crypto.Md5Util;

import java.lang.ref.WeakReference;

public class SignupActivity extends TaskActivity {
	private EditTextCheckable phoneInput, verifyCodeInput, passwordInput;
	private EditText focusHolder;
	private TextView agreementText;
	/**
	 * Static, so a URL loaded once is kept for later instances. The agreement click opens whatever
	 * value it holds at that moment, including before the settings arrive.
	 */
	public static String userAgreementUrl = "";
	private Button sendCodeButton, submitButton;
	/**
	 * Refers to this same instance; used for the status bar height lookup.
	 */
	private Activity hostActivity2 = this;
	public static final int REQUEST_VERIFY_CODE = 10;
	public static final int REQUEST_SIGNUP = 11;
	/**
	 * Set between a successful code send and the end of the countdown; onClick reads it to refuse
	 * a second send.
	 */
	private boolean codeSending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent));
		setPageInfo(this, getResources().getString(R.string.activity_signup));
		setContentView(R.layout.activity_login);
		findViewById(R.id.tv_title).setVisibility(View.GONE);
		initViews();
		initData();
	}

	private void initViews() {
		phoneInput = (EditTextCheckable) findViewById(R.id.et_phoneWithCode);
		verifyCodeInput = (EditTextCheckable) findViewById(R.id.et_verify_code);
		passwordInput = (EditTextCheckable) findViewById(R.id.et_passwordWithCode);
		focusHolder = (EditText) findViewById(R.id.et);
		agreementText = (TextView) findViewById(R.id.tv_userProtocolTipWithCode);
		sendCodeButton = (Button) findViewById(R.id.btn_gen_vertify_code);
		submitButton = (Button) findViewById(R.id.btn_signup);

	}

	private void initData
	        () {
		int statusheight = AppActionUtils.getStatusBarHeight(hostActivity2);
		if (AppActionUtils.getSdkVersion() >= 19) {
			findViewById(R.id.layout_header).setPadding(0, statusheight, 0, 0);
		}
		passwordInput.setHint(R.string.password_tip);

		// A cached setting is used at once. Otherwise a listener re-reads the cache when the
		// settings task ends; it ignores its result flag and only checks whether the setting now
		// exists.
		AppBaseSetting protocol = AppBaseSettingManager.getAppBaseSettingByName("userAgreement");
		if (protocol != null) {
			userAgreementUrl = protocol.getModelValue();
		} else {
			AppSettingsTask.Listener lis = new AppSettingsTask.Listener() {
				@Override
				public void onResult(boolean result) {
					AppBaseSetting protocol = AppBaseSettingManager.getAppBaseSettingByName("userAgreement");
					if (protocol != null) {
						userAgreementUrl = protocol.getModelValue();
					}
				}
			};
			// When a settings task is already running the listener joins it, so no second task is
			// started.
			if (AppSettingsTask.running) {
				AppSettingsTask.addListener(lis);
			} else {
				AppSettingsTask task = new AppSettingsTask(lis);
				task.execute();
			}
		}

		// Unlike the reset page, focus-out here only marks validity and shows no toast; the
		// messages come from onClick on submit.
		OnFocusChangeListener listener = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v instanceof EditTextCheckable) {
					EditTextCheckable editText = (EditTextCheckable) v;
					if (editText.length() > 0) {
						switch (v.getId()) {
							case R.id.et_phoneWithCode:
								if (!hasFocus) {
									phoneInput.setValid(CommonUtil.isMobileNumber(phoneInput.getText().toString()));
								}
								break;
							case R.id.et_verify_code:
								if (!hasFocus) {
									verifyCodeInput.setValid(CommonUtil.isCodeLengthValid(verifyCodeInput.getText().toString()));
								}
								break;
							case R.id.et_passwordWithCode:
								if (!hasFocus) {
									passwordInput.setValid(CommonUtil.isPasswordValid(passwordInput.getText().toString()));
								}
								break;
						}
					}
					editText.onFocusChange(v, hasFocus);
				}
			}
		};

		// Strips outer whitespace from every field, not only the password, then refreshes submit.
		// The send-code button is never touched here; its state comes from onClick and the
		// countdown.
		TextChangeListener textListener = new TextChangeListener() {
			@Override
			public boolean interceptTextChange(EditTextCheckable view, String value) {
				if (value.length() != value.trim().length()) {
					view.setText(value.trim());
					view.setSelection(view.length());
				}
				updateSubmitState();
				return true;
			}
		};

		phoneInput.setOnFocusChangeListener(listener);
		phoneInput.setOnTextChangedListener(textListener);
		verifyCodeInput.setOnFocusChangeListener(listener);
		verifyCodeInput.setOnTextChangedListener(textListener);
		passwordInput.setOnFocusChangeListener(listener);
		passwordInput.setOnTextChangedListener(textListener);

		phoneInput.setMaxLength(CarConfig.cellphoneLength());
		passwordInput.setMaxLength(25);
		verifyCodeInput.setMaxLength(6);

		findViewById(R.id.tv_login_by_password_title).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_login_by_code_title)).setText(R.string.signup);
		// The phone extra is trimmed before it is shown; without the extra the field keeps its
		// layout text.
		if (getIntent() != null && getIntent().hasExtra("phone")) {
			phoneInput.setText(getIntent().getStringExtra("phone").trim());
		}
		// An invalid or empty phone keeps focus on the phone field; a valid one is marked valid
		// and focus moves to the code field.
		if (!CommonUtil.isMobileNumber(phoneInput.getText().toString())) {
			phoneInput.requestFocus(phoneInput.getText().toString().length());
		} else {
			phoneInput.setValid(true);
			verifyCodeInput.requestFocus();
		}

		updateSubmitState();
		String signupTip = getString(R.string.signup_tip);
		int idx = signupTip.indexOf("");
		SpannableString style = new SpannableString(signupTip);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), idx, style.length(), Spannable
				.SPAN_INCLUSIVE_EXCLUSIVE);
		// The styled tip is shown in the agreement view, whose click opens userAgreementUrl in
		// onClick.
		agreementText.setText(style);
	}

	/**
	 * Called only when a code send returns true. It disables the send button and phone field and
	 * sets codeSending; countDownHelper's finish callback undoes all three.
	 */
	private void startCountdown() {
		sendCodeButton.setEnabled(false);
		codeSending = true;
		phoneInput.setEnabled(false);
		countDownHelper.start();
	}

	/**
	 * Enables submit only when all three fields are non-empty; the format checks run in onClick.
	 */
	private void updateSubmitState() {
		if (phoneInput.length() > 0 && verifyCodeInput.length() > 0 && passwordInput.length() > 0) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

	/**
	 * Built in a field initializer from this, 60 000 ms total with 1000 ms steps. Each callback
	 * receives a nullable weak reference and acts only if it is non-null, still set and not
	 * finishing, so a timer that outlives the page touches no views.
	 */
	private ActivityCountDownTimer countDownHelper = new ActivityCountDownTimer(this, 60l * 1000l, 1000l) {
		@Override
		public void onTickActivity(@Nullable WeakReference<Activity> activityReference, long millisUntilFinished) {
			if (activityReference != null) {
				SignupActivity activity = (SignupActivity) activityReference.get();
				if (activity != null && !activity.isFinishing()) {
					// Example: 59 400 ms left gives 59 400 / 1000 = 59 seconds in the wait label.
					activity.sendCodeButton.setText(MainApplication.loadFormattedString(R.string.gen_vertify_code_wait, millisUntilFinished / 1000));
				}
			}
		}

		@Override
		public void onFinishActivity(@Nullable WeakReference<Activity> activityReference) {
			if (activityReference != null) {
				SignupActivity activity = (SignupActivity) activityReference.get();
				if (activity != null && !activity.isFinishing()) {
					activity.phoneInput.setEnabled(true);
					activity.sendCodeButton.setText(MainApplication.loadFormattedString(R.string.gen_vertify_code_again));
					activity.sendCodeButton.setEnabled(true);
					activity.codeSending = false;
				}

			}

		}
	};

	public void onClick(View view) {
		// Repeated fast taps are dropped before any other work.
		if (AppUtils.isFastClick()) {
			return;
		}
		// Every click first moves focus and hides the keyboard, so the focused field runs its
		// focus-out validation before the chosen case.
		focusHolder.requestFocus();
		AppUtils.hideSoftInputFromView(focusHolder);
		switch (view.getId()) {
			case R.id.ll_toolbar_left:
				finish();
				break;
			case R.id.tv_userProtocolTipWithCode:
				recordEvent(MainApplication.loadString(R.string.umeng_event_login_register_agreement));
				WebviewManager.openUrl(this, userAgreementUrl);
				break;
			case R.id.btn_signup:
				// requireNotEmpty is treated as returning true for an empty field; the chain stops
				// at the first empty one.
				if (!phoneInput.requireNotEmpty(R.string.phone_tip, 17) &&
						!verifyCodeInput.requireNotEmpty(R.string.vertify_code_tip, 17) &&
						!passwordInput.requireNotEmpty(R.string.password_tip, 17)) {
					// The fields are checked in order: phone, code, then password. The first
					// invalid one gets its icon refreshed, a tip and focus, and the later checks
					// are skipped. Example: a valid phone with a failing code never reaches the
					// password check.
					phoneInput.setValid(CommonUtil.isMobileNumber(phoneInput.getText().toString().trim()));
					phoneInput.refreshIcon();
					if (!phoneInput.checkValidity()) {
						ToastUtils.makeToastRes(R.string.phone_input_error_tip, 17);
						phoneInput.requestFocus();
					} else {
						verifyCodeInput.setValid(CommonUtil.isCodeLengthValid(verifyCodeInput.getText().toString().trim()));
						verifyCodeInput.refreshIcon();
						if (!verifyCodeInput.checkValidity()) {
							ToastUtils.makeToastRes(R.string.vertify_code_tip, 17);
							verifyCodeInput.requestFocus();
						} else {
							passwordInput.setValid(CommonUtil.isPasswordValid(passwordInput.getText().toString().trim()));
							passwordInput.refreshIcon();
							if (!passwordInput.checkValidity()) {
								ToastUtils.makeToastRes(R.string.password_tip, 17);
								passwordInput.requestFocus();
							} else {
								// Trimmed values are sent in the order doTaskInBackground reads
								// them; the event is recorded after the task is queued.
								executeTask(REQUEST_SIGNUP, new Object[]{phoneInput.getText().toString().trim(), verifyCodeInput.getText().toString().trim(), passwordInput.getText().toString().trim()});
								recordEvent(MainApplication.loadString(R.string.umeng_event_login_register));
							}
						}
					}
				}
				break;
			case R.id.btn_gen_vertify_code:
				recordEvent(MainApplication.loadString(R.string.umeng_event_login_register_verifiycode));
				if (!CommonUtil.isMobileNumber(phoneInput.getText().toString().trim())) {
					ToastUtils.makeToastRes(R.string.phone_input_error_tip, 17);
				} else {
					// While a countdown runs, a fixed toast is shown and no request is made.
					if (codeSending) {
						ToastUtils.makeToast("验证码已下发，请稍后", 17);
					} else {
						executeTask(REQUEST_VERIFY_CODE, new Object[]{phoneInput.getText().toString().trim()});
					}
				}
				break;
		}

	}

	@Override
	protected Object doTaskInBackground(int taskId, Object... params) throws NormalException {
		switch (taskId) {
			case REQUEST_SIGNUP:
				// Off the UI thread; only the MD5 hex of the password is passed to register.
				return UserNetManager.register((String) params[0], (String) params[1], Md5Util.md5Hex((String) params[2]));
			case REQUEST_VERIFY_CODE:
				return UserNetManager.sendVerifyCode(this, (String) params[0], UserNetManager.VerifyCodeType.SIGN_UP, null);
			default:
				return super.doTaskInBackground(taskId, params);
		}
	}

	@Override
	protected void onTaskResult(int taskId, Object[] params, Object resultData) throws NormalException {
		switch (taskId) {
			case REQUEST_VERIFY_CODE:
				// resultData must be a non-null Boolean here; a false result leaves the send
				// button as it is.
				boolean result = (boolean) resultData;
				if (result) {
					startCountdown();
				}
				break;
			case REQUEST_SIGNUP:
				// Any result other than the string registerTypeFail counts as success and is cast
				// to String, so it must be a String and not null. On registerTypeFail this method
				// does nothing.
				if (!(resultData.equals("registerTypeFail"))) {
					String msg = (String) resultData;
					setResult(1001);
					UserManager.onLogin(false);
					// An empty message closes the page at once; otherwise the message is shown in
					// a dialog and the page closes from its click callback.
					if (TextUtils.isEmpty(msg)) {
						finish();
					} else {
						// 生成一个提示对话框
						DialogHelper.showDialog(SignupActivity.this, null, msg, null, "", null, new DialogHelper.DialogCallback() {
							@Override
							public void onClick(AlertDialog dialog) {
								finish();
							}
						}, false, false);
					}
				}
				break;
		}
	}

	@Override
	protected void onTaskError(int taskId, Object[] params, Exception error) {
		// Unlike the reset page this passes true, and after the message the keyboard reopens on
		// the phone field for failures of either task.
		UserManager.showUserGrantMsg(this, error, true, phoneInput.getText().toString().trim(), new OnFinishListener() {
			@Override
			public void onFinish() {
				AppUtils.showSoftInputFromView(phoneInput);
			}
		});
	}

	@Override
	public String getTitleText() {
		return MainApplication.loadString(R.string.event_cxyapp_p_global_signUp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//设置返回值
		if (requestCode == 105 && resultCode != 0) {
			setResult(resultCode, data);
			finish();
		}
	}
}
