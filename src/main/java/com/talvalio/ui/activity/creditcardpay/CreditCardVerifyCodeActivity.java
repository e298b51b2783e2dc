/*
 * Drives one credit-card payment through an SMS verification code. On creation it reads the card,
 * the amount and the order id from the Intent, requests a code at once, and then submits the
 * entered code to pay. The Intent action chooses the signing flow or the signed-card flow, which
 * decides which code request is made and the isSignFlow flag passed to payOrder. Network calls run
 * through the TaskActivity hooks doTaskInBackground, onTaskResult and onTaskError, keyed by the
 * REQ_ constants, and each outcome moves the page through ProcessStatus via updateStatus. Three
 * countdowns cover code resend, the commit timeout and a user-chosen re-wait, and the page closes
 * with a result code the caller reads.
 */
package com.talvalio.ui.activity.creditcardpay;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.CommonDialog;
import com.drarinor.applib.widget.EditTextCheckable;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.TaskActivity;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.CardUtils;
import com.talvalio.common.task.ActivityCountDownTimer;
import com.talvalio.http.network.BocomPayNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.CreditCard;
import com.talvalio.util.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 短信验证码输入及支付页面：
 * 签约支付（actionForSign）与已签约卡支付（actionForPay）
 */
public class CreditCardVerifyCodeActivity extends TaskActivity {

    /**
     * Task ids passed to executeTaskWithFlag; each one selects a branch in doTaskInBackground,
     * onTaskResult and onTaskError.
     */
    private static final int REQ_VERIFY_CODE = 10;
    private static final int REQ_COMMIT = 11;
    private static final int REQ_QUERY_INVOICE = 12;
    private static final int REQ_COMMIT_TIME_OUT_CHECK = 13;

    /**
     * checkIntentParams treats any action other than ACTION_FOR_SIGN, including no action, as the
     * signed-card pay flow.
     */
    public static final String ACTION_FOR_SIGN = "actionForSign";
    public static final String ACTION_FOR_PAY = "actionForPay";

    private TextView tvAmount;
    private TextView tvVerifyTip;

    private EditTextCheckable etVerifyCode;
    private EditTextCheckable etCheck;
    private Button btnGenVerifyCode;
    private Button btnCommit;

    /**
     * Created on the first tap of the toolbar's left area and reused after that to send a back key
     * event.
     */
    private Instrumentation instrumentation;

    /**
     * Each timer is built once by createCountDown on first use and restarted on later uses;
     * updateStatus cancels the commit and re-wait timers once a final state is reached.
     */
    private ActivityCountDownTimer verifyCodeTimer;
    private ActivityCountDownTimer commitTimeOutTimer;
    private ActivityCountDownTimer reWaitTimer;

    private int amount;
    private String orderId;

    private CreditCard creditCard;// 选定支付的信用卡
    private boolean isSignFlow = true; // true 签约支付流程，false 已签约卡支付流程
    /**
     * Both stay empty until a code request returns data, and payOrder receives whatever the latest
     * successful code request stored.
     */
    private String invoiceNo = ""; // 流水号，获取验证码接口返回
    private String verifyCodeIndex = ""; // 验证码序号，获取验证码接口返回

    /**
     * onClick accepts a commit only in WAITTING_CODE or COMMIT_FAILED, and handleKeyEvent closes
     * the page only in those same two states.
     */
    private ProcessStatus status = ProcessStatus.WAITTING_CODE;
    /**
     * Becomes true only when the latest code request returned non-empty data; a well-formed code
     * is still refused while it is false.
     */
    private boolean isCodeSent = false;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String activityTitle = getResources().getString(R.string.activity_credit_card_verify_code);
        setPageInfo(this, activityTitle);
        setContentView(R.layout.activity_credit_card_verify_code);

        ((TextView) findViewById(R.id.tv_title)).setText(activityTitle);

        showProgress = false;
        cancelable = false;

        // Views are set up only when all required extras are present; otherwise checkIntentParams
        // has already called finish.
        if (checkIntentParams()) {
            initViews();
            initViewData();
        }
    }

    /**
     * Checks the extras in the order creditCard, amount, orderId, and toasts and finishes on the
     * first one missing. The amount defaults to -1, so a missing extra fails the amount < 0 check,
     * while a zero amount is accepted.
     */
    private boolean checkIntentParams() {
        Intent intent = getIntent();

        // Set before the card check, so the flow flag is recorded even when the page then finishes
        // for a missing extra.
        isSignFlow = ACTION_FOR_SIGN.equals(intent.getAction());
        if (intent.hasExtra("creditCard")) {
            creditCard = (CreditCard) intent.getSerializableExtra("creditCard");

            amount = intent.getIntExtra(Constants.ExtraKey.AMOUNT, -1);
            if (amount < 0) {
                ToastUtils.makeShortToast("缺少必须入参：总支付金额");
                finish();
                return false;
            }

            if (intent.hasExtra("orderId")) {
                orderId = intent.getStringExtra("orderId");
            } else {
                ToastUtils.makeShortToast("缺少必须入参：订单号");
                finish();
                return false;
            }

            return true;

        } else {
            ToastUtils.makeShortToast("缺少必须入参：信用卡信息");
            finish();
            return false;
        }
    }

    private void initViews() {
        tvAmount = (TextView) findViewById(R.id.tv_amount);
        tvVerifyTip = (TextView) findViewById(R.id.tv_verify_tip);

        etVerifyCode = (EditTextCheckable) findViewById(R.id.et_verify_code);
        etCheck = (EditTextCheckable) findViewById(R.id.et);
        btnGenVerifyCode = (Button) findViewById(R.id.btn_gen_vertify_code);
        btnCommit = (Button) findViewById(R.id.btn_commit);
    }

    private void initViewData() {
        // 设置支付金额
        tvAmount.setText(getString(R.string.credit_card_verify_code_amount, FormatUtils.formatCents((float) amount)));

        tvVerifyTip.setText(getString(R.string.credit_card_verify_code_page_tip, FormatUtils.maskMiddle7(creditCard.getTel())));

        // 设置验证码输入监听
        etVerifyCode.setOnTextChangedListener(new EditTextCheckable.TextChangeListener() {
            // The commit button is enabled whenever the field has any text, valid or not; the
            // format check runs on focus loss and again in onClick.
            @Override
            public boolean interceptTextChange(EditTextCheckable editText, String originalText) {
                // 根据有无验证码更新提交按钮
                btnCommit.setEnabled(!TextUtils.isEmpty(originalText));
                return true;
            }
        });

        // 设置焦点切换监听：有内容且失去焦点时，校验验证码
        etVerifyCode.setOnCheckableFocusChangeListener(new EditTextCheckable.OnCheckableFocusChangeListener() {
            @Override
            public void onCheckableFocusChange(EditTextCheckable editText, boolean hasFocus) {
                // Validates only when the field loses focus while it holds text; an empty field
                // keeps its previous valid flag.
                if (editText.length() > 0 && !hasFocus) {
                    editText.setValid(CardUtils.isValidVerifyCode(editText.getText().toString()));
                }
            }
        });

        // Sets the initial commit button state; the first code request follows at once, without
        // the user tapping the resend button.
        updateStatus(ProcessStatus.WAITTING_CODE);

        // 请求验证码
        requestVerifyCode();
    }

    private void requestVerifyCode() {
        // Also used by the resend button; the progress message is dismissed in both onTaskResult
        // and onTaskError for REQ_VERIFY_CODE.
        executeTaskWithFlag(true, REQ_VERIFY_CODE);
        showProgressMessage("发送验证码，请稍后…", false);
    }

    /**
     * 启动倒计时获取验证码
     */
    private void startVerifyCountDown() {
        // Called after every code response that reaches onTaskResult; the resend button stays
        // disabled until onFinishActivity enables it again 60 seconds later.
        btnGenVerifyCode.setEnabled(false);
        if (verifyCodeTimer == null) {
            verifyCodeTimer = createCountDown(CountDownType.VERIFY_CODE);
        }
        verifyCodeTimer.start();
    }

    // 创建本地倒计时器
    private ActivityCountDownTimer createCountDown(final CountDownType countDownType) {
        // Both commit countdowns run 40 s and the code countdown runs 60 s, ticking each second; a
        // tick with 39,500 ms left shows 39 because of integer division.
        int maxTime = 40 * 1000; // 默认交易倒计时
        if (countDownType == CountDownType.VERIFY_CODE) {
            maxTime = 60 * 1000; // 验证码获取倒计时
        }
        return new ActivityCountDownTimer(this, maxTime, 1000) {

            @Override
            public void onTickActivity(@Nullable WeakReference<Activity> activityReference, long millisUntilFinished) {
                if (activityReference != null) {
                    CreditCardVerifyCodeActivity theActivity = (CreditCardVerifyCodeActivity) activityReference.get();
                    // The timer reaches the activity only through a weak reference, and once the
                    // activity is gone or finishing the timer cancels itself instead of touching
                    // views.
                    if (theActivity != null && !theActivity.isFinishing()) {
                        long seconds = millisUntilFinished / 1000;
                        if (countDownType == CountDownType.VERIFY_CODE) {
                            theActivity.btnGenVerifyCode.setText(theActivity.getString(R.string.gen_vertify_code_wait, "" + seconds));
                        } else {
                            // COMMIT_TIME_OUT and COMMIT_RE_WAIT both show the remaining seconds
                            // on the commit button, but only COMMIT_TIME_OUT sends a background
                            // query.
                            theActivity.btnCommit.setText(theActivity.getString(R.string.status_pay_time_out, "" + seconds));
                            LogUtils.logDebugTagged("--->", "倒计时进行时，剩余：" + seconds);
                            // Fires on the tick whose remaining time truncates to 10 seconds, that
                            // is between 10,999 and 10,000 ms left.
                            if (countDownType == CountDownType.COMMIT_TIME_OUT && seconds == 10) {
                                // 倒计时还剩10秒时，发起后台交易结果查询
                                theActivity.executeTaskWithFlag(true, REQ_COMMIT_TIME_OUT_CHECK);
                            }
                        }
                    } else {
                        cancel();
                    }
                }
            }

            @Override
            public void onFinishActivity(@Nullable WeakReference<Activity> activityReference) {
                if (activityReference != null) {
                    CreditCardVerifyCodeActivity theActivity = (CreditCardVerifyCodeActivity) activityReference.get();
                    if (theActivity != null && !theActivity.isFinishing()) {
                        if (countDownType == CountDownType.VERIFY_CODE) {
                            theActivity.btnGenVerifyCode.setText(theActivity.getString(R.string.gen_vertify_code));
                            theActivity.btnGenVerifyCode.setEnabled(true);
                        } else {
                            // Cuts the label at its first '(' to drop the seconds that
                            // status_pay_time_out added; this depends on that string resource
                            // containing '('.
                            String oldText = theActivity.btnCommit.getText().toString();
                            String newText = oldText.substring(0, oldText.indexOf("("));
                            theActivity.btnCommit.setText(newText);

                            // 倒计时结束未收到返回结果，询问用户是否重新等待
                            showTimeOutDialog(false);
                        }
                    }
                }
            }
        };
    }

    /**
     * Applies the UI for the new state first and only then records it, so inside each case status
     * still holds the previous value.
     */
    private void updateStatus(ProcessStatus newStatus) {
        switch (newStatus) {
            case WAITTING_CODE:
                btnCommit.setEnabled(false);
                btnCommit.setText(R.string.status_pay);
                break;
            // Stops the resend countdown, gives the resend button its plain label back, and locks
            // input and both buttons until a result arrives.
            case COMMITING:
                if (verifyCodeTimer != null) {
                    verifyCodeTimer.cancel();
                }
                etVerifyCode.setEnabled(false);
                btnGenVerifyCode.setText(getString(R.string.gen_vertify_code));
                btnGenVerifyCode.setEnabled(false);
                showProgressMessage(getString(R.string.status_commiting), false);
                btnCommit.setText(R.string.status_commiting);
                btnCommit.setEnabled(false);
                break;
            // Cancels whichever commit timer is running, so its onFinishActivity cannot open the
            // timeout dialog after a success.
            case COMMIT_SUCCESS:
                dismissProgressDialog();
                if (commitTimeOutTimer != null) {
                    commitTimeOutTimer.cancel();
                }
                if (reWaitTimer != null) {
                    reWaitTimer.cancel();
                }
                etVerifyCode.setEnabled(false);
                btnCommit.setEnabled(true);
                btnCommit.setText(R.string.status_pay_success);
                break;
            // Enables the code field, resend and commit again, with commit labelled for retry;
            // onClick accepts another commit in this state.
            case COMMIT_FAILED:
                dismissProgressDialog();
                if (commitTimeOutTimer != null) {
                    commitTimeOutTimer.cancel();
                }
                if (reWaitTimer != null) {
                    reWaitTimer.cancel();
                }
                etVerifyCode.setEnabled(true);
                btnGenVerifyCode.setEnabled(true);
                btnCommit.setEnabled(true);
                btnCommit.setText(R.string.status_re_pay);
                break;
            // Both show a fixed 40 s label, which the timer started right after this call
            // overwrites on each tick.
            case COMMIT_TIME_OUT:
            case RE_WAITTING:
                dismissProgressDialog();
                etVerifyCode.setEnabled(false);
                btnCommit.setEnabled(false);
                btnCommit.setText(getString(R.string.status_pay_time_out, "40"));
                break;
            case TRADE_CANCELING:
                if (commitTimeOutTimer != null) {
                    commitTimeOutTimer.cancel();
                }
                if (reWaitTimer != null) {
                    reWaitTimer.cancel();
                }
                etVerifyCode.setEnabled(false);
                btnCommit.setEnabled(false);
                btnCommit.setText(R.string.status_trade_cancel);
            default:
                break;
        }

        status = newStatus;
    }

    /**
     * Moving focus to etCheck first makes etVerifyCode lose focus, which runs its focus validation
     * before the click is handled; isFastClick then drops repeated taps.
     */
    public void onClick(View v) {
        etCheck.requestFocus();
        if (CommonUtil.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.ll_toolbar_left:
                if (instrumentation == null) {
                    instrumentation = new Instrumentation();
                }
                AppUtils.sendKeyEvent(instrumentation, KeyEvent.KEYCODE_BACK);
                break;
            case R.id.btn_gen_vertify_code:
                requestVerifyCode();
                break;
            case R.id.btn_commit:
                // In any other state a tap on commit does nothing, for example while a request or
                // a timeout wait is in progress.
                if (status == ProcessStatus.WAITTING_CODE || status == ProcessStatus.COMMIT_FAILED) {
                    AppUtils.hideSoftInput(this);

                    String verifyCode = etVerifyCode.getText().toString().trim();
                    etVerifyCode.setValid(CardUtils.isValidVerifyCode(verifyCode));
                    etVerifyCode.refreshIcon();
                    if (!etVerifyCode.checkValidity()) {
                        ToastUtils.makeShortToastRes(R.string.credit_card_verify_code_tip);
                    } else if (!isCodeSent) {
                        ToastUtils.makeShortToastRes(R.string.credit_card_verify_code_reget_tip);
                    } else {
                        updateStatus(ProcessStatus.COMMITING);
                        // The trimmed code is passed as methodParams[0] to doTaskInBackground.
                        executeTaskWithFlag(true, REQ_COMMIT, verifyCode);
                    }
                }
                break;
            default:
                break;
        }
    }

    // 交易完成处理
    private void onCommitSuccess() {
        // Reached from either the commit response or the timeout query; the page closes after 2000
        // ms with result 1008.
        updateStatus(ProcessStatus.COMMIT_SUCCESS);
        // 两秒后关闭该页面
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 返回1008,支付成功
                CreditCardVerifyCodeActivity.this.setResult(1008);
                CreditCardVerifyCodeActivity.this.finish();
            }
        }, 2000);
    }

    // 交易失败处理
    private void onCommitFailed(String failReason) {
        ToastUtils.makeShortToast(failReason);
        updateStatus(ProcessStatus.COMMIT_FAILED);
    }

    /**
     * 弹出对话框，询问用户是否重新等待结果,并作处理
     *
     * @param isWaiting 是否仍在等待中（为 true 时选择重新等待不做处理）
     */
    private void showTimeOutDialog(final boolean isWaiting) {
        CommonDialog dialog = new CommonDialog.Builder(this)
                .setMessage(R.string.trade_time_out_finish_msg)
                .setPositiveButton(R.string.re_wait)
                .setNegativeButton(R.string.trade_cancel)
                .setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view) {
                        // When the dialog is opened by the back key during a wait, the positive
                        // button only closes it and the running timer keeps going.
                        if (!isWaiting) {
                            // 重新等待处理（40秒）
                            updateStatus(ProcessStatus.RE_WAITTING);
                            if (reWaitTimer == null) {
                                reWaitTimer = createCountDown(CountDownType.COMMIT_RE_WAIT);
                            }
                            reWaitTimer.start();
                        }
                    }

                    @Override
                    public void onNegativeClick(View view) {
                        // 交易取消处理
                        updateStatus(ProcessStatus.TRADE_CANCELING);
                        executeTaskWithFlag(true, REQ_QUERY_INVOICE);
                        CreditCardVerifyCodeActivity.this.setResult(1010);
                        // 延时2秒关闭页面
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 2000);
                    }
                })
                .create();
        // The dialog can't be dismissed by back or an outside touch, so the user must pick one of
        // the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Back during a timeout wait only reopens the choice dialog. In WAITTING_CODE or
        // COMMIT_FAILED it closes the page with 1009, and in COMMITING, COMMIT_SUCCESS and
        // TRADE_CANCELING it has no effect.
        if (status == ProcessStatus.COMMIT_TIME_OUT || status == ProcessStatus.RE_WAITTING) {
            // 询问用户是否重新等待
            showTimeOutDialog(true);

        } else if (status == ProcessStatus.WAITTING_CODE || status == ProcessStatus.COMMIT_FAILED) {
            setResult(1009);
            finish();
        }
        return true;
    }

    @Override
    protected Object doTaskInBackground(int apiCode, Object[] methodParams) throws NormalException {
        Object result;
        switch (apiCode) {
            case REQ_VERIFY_CODE:
                // The signing flow requests a signing code and the signed-card flow requests a pay
                // code; both get the same card, amount and order.
                result = isSignFlow ? BocomPayNetManager.getSignCodeWithAmount(creditCard, amount, orderId) : BocomPayNetManager.getPayCode(creditCard, amount, orderId);
                break;
            case REQ_COMMIT:
                String verifyCode = (String) methodParams[0];
                // Sends the invoiceNo and verifyCodeIndex from the last code response along with
                // the entered code.
                result = BocomPayNetManager.payOrder(creditCard, amount, orderId, verifyCode, invoiceNo, verifyCodeIndex, isSignFlow);
                break;
            case REQ_QUERY_INVOICE: //撤消交易请求
                result = BocomPayNetManager.cancelTransaction(orderId);
                break;
            case REQ_COMMIT_TIME_OUT_CHECK: //提交交易超时后的后台查询请求
                result = BocomPayNetManager.queryTransaction(orderId);
                break;
            default:
                result = super.doTaskInBackground(apiCode, methodParams);
                break;
        }
        return result;
    }

    @Override
    protected void onTaskResult(int apiCode, Object[] methodParams, Object result) throws NormalException {
        switch (apiCode) {
            case REQ_VERIFY_CODE:
                // 无论成功还是失败，都启动验证码倒计时
                dismissProgressDialog();
                startVerifyCountDown();

                @SuppressWarnings("unchecked")
                Map<String, Object> txnData = ((BaseResponse) result).getData();
                if (txnData != null && txnData.size() > 0) {
                    ToastUtils.makeShortToastRes(R.string.verify_code_send_success);

                    invoiceNo = FormatUtils.toSafeString(txnData.get("invioceNo"));
                    verifyCodeIndex = FormatUtils.toSafeString(txnData.get("verifyCodeIndex"));
                    isCodeSent = true;
                    if (isSignFlow) {
                        // 重置CardId
                        creditCard.setCardId(FormatUtils.toSafeString(txnData.get("cardId")));
                    }

                } else {
                    isCodeSent = false;
                }
                break;
            case REQ_COMMIT:
            case REQ_COMMIT_TIME_OUT_CHECK:
                // Both the commit and the timeout query return a boolean here; a false result
                // changes nothing in this method.
                boolean isSuccess = (boolean) result;
                if (isSuccess) {
                    onCommitSuccess();
                }
                break;
            default:
                super.onTaskResult(apiCode, methodParams, result);
                break;
        }
    }

    @Override
    protected void onTaskError(int apiCode, Object[] methodParams, Exception e) {
        boolean isNormalException = e instanceof NormalException;

        // 如果检测到账号失效，则关闭页面（账号失效标志：4001）
        if (isNormalException && "4001".equals(((NormalException) e).getErrCode())) {
            // Any request that fails with 4001 marks the commit as failed, sets result 1011 and
            // closes after 1000 ms; both isFinishing checks skip the close if the page is already
            // finishing.
            updateStatus(ProcessStatus.COMMIT_FAILED);
            ToastUtils.makeShortToast(e.getMessage());
            setResult(1011);

            if (!isFinishing()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                }, 1000);
            }

        } else {
            switch (apiCode) {
                // An exception here doesn't start the resend countdown, unlike a response that
                // reaches onTaskResult, so the resend button keeps its current state.
                case REQ_VERIFY_CODE:
                    dismissProgressDialog();
                    isCodeSent = false;
                    super.onTaskError(apiCode, methodParams, e);
                    break;
                case REQ_COMMIT:
                    if (isNormalException) {
                        if ("4002".equals(((NormalException) e).getErrCode())) { // 交易超时（标志：4002）
                            //提示用户交易超时
                            ToastUtils.makeShortToast(e.getMessage());// 如果是交易超时，提示当前请求的超时信息
                            // Timeout: inputs are locked, then the 40 s countdown starts, and at
                            // 10 seconds it sends one status query.
                            updateStatus(ProcessStatus.COMMIT_TIME_OUT);

                            if (commitTimeOutTimer == null) {
                                commitTimeOutTimer = createCountDown(CountDownType.COMMIT_TIME_OUT);
                            }
                            commitTimeOutTimer.start();

                        } else {
                            onCommitFailed(e.getMessage());
                        }
                    } else {
                        // A non-NormalException goes to the base handler and leaves status
                        // unchanged.
                        super.onTaskError(apiCode, methodParams, e);
                    }
                    break;
                case REQ_COMMIT_TIME_OUT_CHECK:
                    if (isNormalException) {
                        if ("4002".equals(((NormalException) e).getErrCode())) { // 交易超时（标志：4002）
                            // 继续执行查询请求
                            if (active && !isFinishing()) {
                                // A query that times out again is sent once more at once, and this
                                // repeats as long as the page is active and not finishing.
                                executeTaskWithFlag(true, REQ_COMMIT_TIME_OUT_CHECK);
                            }
                        } else {
                            onCommitFailed(e.getMessage());
                        }
                    } else {
                        // Any other error from the status query ends the wait as a failed payment.
                        onCommitFailed(e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public String getScreenName() {
        return MainApplication.loadString(R.string.event_cxyapp_p_cc_creditPayAndVerify);
    }

    /**
     * 倒计时类型：
     * VERIFY_CODE - 计时重新获取验证码
     * COMMIT_TIME_OUT - 等待交易超时
     * COMMIT_RE_WAIT - 用户选择"继续等待'的交易超时
     */
    private enum CountDownType {
        VERIFY_CODE, COMMIT_TIME_OUT, COMMIT_RE_WAIT
    }

    /**
     * 页面支付过程状态：
     * WAITTING_CODE - 等待验证码输入
     * COMMITING - 验证码已输入，请求提交中
     * COMMIT_SUCCESS - 支付成功
     * COMMIT_FAILED - 支付失败
     * COMMIT_TIME_OUT - 支付超时
     * RE_WAITTING - 用户选择"继续等待'的交易状态确认
     * TRADE_CANCELING - 交易已取消
     */
    private enum ProcessStatus {
        WAITTING_CODE, COMMITING, COMMIT_SUCCESS, COMMIT_FAILED,
        COMMIT_TIME_OUT, RE_WAITTING, TRADE_CANCELING
    }
}
