/*
 * Lets a user set a new password using a phone verification code, built on the login layout with
 * three checked inputs, a send-code button and a submit button. onCreate finds the views, then
 * initData wires one focus listener and one text listener to all three fields, prefills the phone
 * and places focus. Send-code runs REQUEST_VERIFY_CODE through the TaskActivity task methods. A
 * true result starts a 60-second countdown that locks the phone field while codeSending is set.
 * Submit runs REQUEST_RESET_PASSWORD with the trimmed values, hashing the password with MD5 in the
 * background step. A true result shows a confirmation dialog that closes the page.
 */
package com.talvalio.ui.activity.usergrant;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarinor.applib.callback.OnFinishListener;
import com.drarinor.applib.dialog.DialogHelper;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.EditTextCheckable;
import com.drarinor.applib.widget.EditTextCheckable.TextChangeListener;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.TaskActivity;
import com.talvalio.common.config.CarConfig;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.CommonUtil;
import com.talvalio.util.crypto.Md5Util;

public class ResetPasswordActivity extends TaskActivity {
    private EditTextCheckable phoneInput, verifyCodeInput, passwordInput;
    /**
     * Plain field that takes focus before a task runs, so the checkable field that had focus loses
     * it and its focus-out validation fires first.
     */
    private EditText focusHolder;
    private Button sendCodeButton, submitButton;
    /**
     * Task ids passed to executeTask and switched on in doTaskInBackground and onTaskResult; the
     * two values must stay distinct.
     */
    public static final int REQUEST_VERIFY_CODE = 10;
    public static final int REQUEST_RESET_PASSWORD = 11;
    /**
     * Set from a successful code send until the countdown finishes; the listeners and onClick read
     * it so the send button stays disabled and a second send is refused meanwhile.
     */
    private boolean codeSending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent));
        setPageInfo(this, getResources().getString(R.string.activity_reset_password));
        // Reuses the login layout; the following lines hide or retitle the parts that don't apply
        // to a password reset.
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
        sendCodeButton = (Button) findViewById(R.id.btn_gen_vertify_code);
        submitButton = (Button) findViewById(R.id.btn_signup);
    }

    private void initData() {
        int statusheight = AppActionUtils.getStatusBarHeight(this);
        // On API 19 and later the header is padded down by the status bar height, since the status
        // bar was made transparent in onCreate.
        if (AppActionUtils.getSdkVersion() >= 19) {
            findViewById(R.id.layout_header).setPadding(0, statusheight, 0, 0);
        }

        passwordInput.setHint(R.string.password_new_hint);
        ((TextView) findViewById(R.id.tv_login_by_code_title)).setText(R.string.activity_reset_password);
        submitButton.setText(R.string.confim);
        findViewById(R.id.tv_userProtocolTipWithCode).setVisibility(View.GONE);

        // Validation runs only when a non-empty field loses focus, so leaving a blank field shows
        // no toast. In every branch the event is then forwarded to the field's own onFocusChange,
        // so the field's own handling still runs after this check.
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
                                    // An invalid phone disables send-code at once. A valid one
                                    // re-enables it only while no countdown is running, so leaving
                                    // the field mid-countdown cannot unlock the button.
                                    if (!phoneInput.checkValidity()) {
                                        sendCodeButton.setEnabled(false);
                                        ToastUtils.makeToastRes(R.string.phone_tip, 17);
                                    } else if (!codeSending) {
                                        sendCodeButton.setEnabled(true);
                                    }
                                }
                                break;
                            case R.id.et_verify_code:
                                if (!hasFocus) {
                                    verifyCodeInput.setValid(CommonUtil.isCodeLengthValid(verifyCodeInput.getText().toString()));
                                    if (!verifyCodeInput.checkValidity()) {
                                        ToastUtils.makeToastRes(R.string.vertify_code_tip, 17);
                                    }
                                }
                                break;
                            case R.id.et_passwordWithCode:
                                if (!hasFocus) {
                                    passwordInput.setValid(CommonUtil.isPasswordValid(passwordInput.getText().toString()));
                                    if (!passwordInput.checkValidity()) {
                                        ToastUtils.makeToastRes(R.string.password_tip, 17);
                                    }
                                }
                                break;
                        }
                    }
                    editText.onFocusChange(v, hasFocus);
                }
            }
        };

        // Runs on each edit of any of the three fields. The phone case enables send-code only for
        // a valid number with no countdown, and the password case strips outer whitespace. Every
        // case then refreshes the submit button, and true is returned for all edits.
        TextChangeListener textListener = new TextChangeListener() {
            @Override
            public boolean interceptTextChange(EditTextCheckable view, String value) {
                switch (view.getId()) {
                    case R.id.et_phoneWithCode:
                        if (CommonUtil.isMobileNumber(value) && !codeSending) {
                            sendCodeButton.setEnabled(true);
                        } else {
                            sendCodeButton.setEnabled(false);
                        }
                        break;
                    case R.id.et_passwordWithCode:
                        // Example: typing a space after "abc" gives "abc ", length 4 against a
                        // trimmed length of 3, so the text becomes "abc" with the cursor at its
                        // end. Trimmed text has equal lengths and is left alone.
                        if (value.length() != value.trim().length()) {
                            passwordInput.setText(value.trim());
                            passwordInput.setSelection(passwordInput.length());
                        }
                        break;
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

        // Phone length comes from CarConfig; the password is capped at 25 characters and the code
        // at 6.
        phoneInput.setMaxLength(CarConfig.cellphoneLength());
        passwordInput.setMaxLength(25);
        verifyCodeInput.setMaxLength(6);

        Intent intent = getIntent();
        // A phone passed by the caller wins; otherwise the current user's phone from UserManager
        // is used.
        if (intent.hasExtra("phone")) {
            phoneInput.setText(intent.getStringExtra("phone"));
        } else {
            String phone = UserManager.getUser().getPhone();
            phoneInput.setText(phone);
        }
        phoneInput.setSelection(phoneInput.getText().length());
        // A number failing the mobile check keeps focus on the phone field. A valid one is marked
        // valid and focus moves to the code field, ready for the code.
        if (!CommonUtil.isMobileNumber(phoneInput.getText().toString())) {
            phoneInput.requestFocus(phoneInput.getText().toString().length());
        } else {
            phoneInput.setValid(true);
            verifyCodeInput.requestFocus();
        }

        // Needed once here because the prefilled phone alone must not enable submit.
        updateSubmitState();
    }

    /**
     * Enables submit only when all three fields are non-empty; format checks are left to focus-out
     * and the empty checks in onClick.
     */
    private void updateSubmitState() {
        if (phoneInput.length() > 0 && verifyCodeInput.length() > 0 && passwordInput.length() > 0) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Called only after a send-code task returns true. It locks the send button and phone field
     * for 60 s with a tick each second, and onFinish releases both and clears codeSending.
     * Example: with 42 500 ms left, 42 500 / 1000 gives 42 for the wait label.
     */
    private void startCountdown() {
        sendCodeButton.setEnabled(false);
        codeSending = true;
        phoneInput.setEnabled(false);
        new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText(getString(R.string.gen_vertify_code_wait, String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                phoneInput.setEnabled(true);
                sendCodeButton.setText(getString(R.string.gen_vertify_code_again));
                sendCodeButton.setEnabled(true);
                codeSending = false;
            }
        }.start();
    }

    /**
     * Dispatches clicks by view id: the toolbar back area closes the page, and the submit and
     * send-code buttons start their tasks.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_toolbar_left:
                finish();
                break;
            case R.id.btn_signup:
                // Moving focus first lets the focused field run its focus-out validation before
                // the empty checks.
                focusHolder.requestFocus();
                // requireNotEmpty is treated as returning true for an empty field. The && chain
                // stops at the first empty field, so one tip is shown and the task runs only when
                // all three have text.
                if (!phoneInput.requireNotEmpty(R.string.phone_tip, 17) &&
                        !verifyCodeInput.requireNotEmpty(R.string.vertify_code_tip, 17) &&
                        !passwordInput.requireNotEmpty(R.string.password_tip, 17)) {
                    executeTask(REQUEST_RESET_PASSWORD, new Object[]{phoneInput.getText().toString().trim(), verifyCodeInput.getText().toString()
                            .trim(), passwordInput.getText().toString().trim()});
                }
                break;
            case R.id.btn_gen_vertify_code:
                recordEvent(MainApplication.loadString(R.string.umeng_event_login_forget_verifiycode));
                // The phone must pass the mobile check first. While a countdown runs, a fixed
                // toast is shown instead of sending again.
                if (!CommonUtil.isMobileNumber(phoneInput.getText().toString().trim())) {
                    ToastUtils.makeToastRes(R.string.phone_input_error_tip, 17);
                } else {
                    if (codeSending) {
                        ToastUtils.makeToast("验证码已下发，请稍后", 17);
                    } else {
                        focusHolder.requestFocus();
                        executeTask(REQUEST_VERIFY_CODE, new Object[]{phoneInput.getText().toString().trim()});
                    }
                }
                break;

        }

    }

    @Override
    protected Object doTaskInBackground(int taskId, Object... params) throws NormalException {
        switch (taskId) {
            case REQUEST_RESET_PASSWORD:
                // Runs off the UI thread; params follow the array built in onClick (phone, code,
                // password), and only the MD5 hex of the password reaches resetPassword.
                return UserNetManager.resetPassword((String) params[0], (String) params[1], Md5Util.md5Hex((String) params[2]));
            case REQUEST_VERIFY_CODE:
                // Uses the FORGET_PASSWORD code type with a null last argument; unknown ids fall
                // through to the base class.
                return UserNetManager.sendVerifyCode(this, (String) params[0], UserNetManager.VerifyCodeType.FORGET_PASSWORD, null);
            default:
                return super.doTaskInBackground(taskId, params);
        }
    }

    @Override
    protected void onTaskResult(int taskId, Object[] params, Object resultData) throws NormalException {
        switch (taskId) {
            case REQUEST_VERIFY_CODE:
                // resultData is unboxed to boolean for both tasks, so each network call must
                // return a non-null Boolean. Only true starts the countdown, and false leaves the
                // send button usable.
                boolean result = (boolean) resultData;
                if (result) {
                    startCountdown();
                }
                break;
            case REQUEST_RESET_PASSWORD:
                boolean success = (boolean) resultData;
                if (success) {
                    // The result code is set before the dialog, so the caller receives it however
                    // the page ends up closing.
                    setResult(1001);
                    DialogHelper.showConfirmDialog(ResetPasswordActivity.this, "", getString(R.string.pw_reset_success), new OnFinishListener() {
                        @Override
                        public void onFinish() {
                            // finish is called only if the activity is still marked active when
                            // the dialog is dismissed.
                            if (active) {
                                finish();
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onTaskError(int taskId, Object[] params, Exception error) {
        // Errors from both tasks go to showUserGrantMsg with the current phone and false (the
        // sign-up page passes true). Afterwards a failed code send reopens the keyboard on the
        // phone field, and a failed reset does not.
        UserManager.showUserGrantMsg(this, error, false, phoneInput.getText().toString().trim(), new OnFinishListener() {
            @Override
            public void onFinish() {
                if (taskId == REQUEST_VERIFY_CODE) {
                    AppUtils.showSoftInputFromView(phoneInput);
                }
            }
        });
    }

    @Override
    public String getTitleText() {
        return MainApplication.loadString(R.string.event_cxyapp_p_global_resetPassword);
    }
}
