/*
 * Lets a signed-in user either change an existing password or set a first one, choosing the mode
 * once in loadUser from the stored user's password flag. Modify mode checks old, new and confirm
 * fields, then runs a background task that MD5-hashes both passwords and sends them through
 * UserNetManager; onTaskResult handles the outcome. Set-password mode needs a phone, an SMS code
 * and a repeated password, and hands them to RegisterPresenter, which reports back through the
 * PasswordCallback methods. Both modes share one focus-loss validator and one trimming text
 * listener, so each field is checked as the user leaves it. onCreate must run loadUser before
 * initViews and initListeners, because those read pageType and phoneInput.
 */
package com.talvalio.ui.activity.usergrant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarinor.applib.dialog.DialogUtils;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.EditTextCheckable;
import com.drarinor.applib.widget.LoadingDialog;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.TaskActivity;
import com.talvalio.common.task.ActivityCountDownTimer;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.User;
import com.talvalio.model.manager.UserManager;
import com.talvalio.tencent.callback.PasswordCallback;
import com.talvalio.tencent.login.RegisterPresenter;
import com.talvalio.util.CommonUtil;
import com.talvalio.util.crypto.Md5Util;

import java.lang.ref.WeakReference;

public class ModifyPasswordActivity extends TaskActivity implements View.OnClickListener, PasswordCallback {
    /**
     * The presenter gets this activity as its PasswordCallback, so SMS-code and set-password
     * results come back through onVerify* and onPassword* rather than through the TaskActivity
     * task methods.
     */
    RegisterPresenter presenter = new RegisterPresenter(this);
    private EditTextCheckable oldPasswordInput, newPasswordInput, newPasswordReInput,newUserPasswordReInput;
    private EditText focusTrap;

    private EditTextCheckable phoneInput;
    private EditTextCheckable verifyCodeInput;
    /**
     * Counts down 60 seconds in 1-second ticks after an SMS code is sent, and the send button
     * stays disabled until onFinishActivity. Both callbacks reach the activity through a weak
     * reference and do nothing once it is gone or finishing, so a late tick never touches a dead
     * view.
     */
    private ActivityCountDownTimer countDownHelper = new ActivityCountDownTimer(this, 60 * 1000, 1 * 1000){
        @Override
        public void onTickActivity(@Nullable WeakReference<Activity> activityReferencee, long millisUntilFinished) {
            if (null == activityReferencee) {
                return;
            }
            ModifyPasswordActivity activity = (ModifyPasswordActivity) activityReferencee.get();
            if (null == activity || activity.isFinishing()) {
                return;
            }
            // Whole seconds left are shown, e.g. 45300 ms left gives 45300 / 1000 = 45.
            activity.sendCodeButton.setText(MainApplication.loadFormattedString(R.string.gen_vertify_code_wait, millisUntilFinished / 1000));

        }

        @Override
        public void onFinishActivity(@Nullable WeakReference<Activity> activityReferencee) {
            if (null == activityReferencee) {
                return;
            }
            ModifyPasswordActivity activity = (ModifyPasswordActivity) activityReferencee.get();
            if (null == activity || activity.isFinishing()) {
                return;
            }
            activity.sendCodeButton.setText(MainApplication.loadFormattedString(R.string.gen_vertify_code));
            activity.sendCodeButton.setEnabled(true);
        }


    };

    /**
     * Task code shared by executeTask, doTaskInBackground and onTaskResult to identify the
     * password-change request.
     */
    public static final int MODIFY_PASSWORD_REQUEST = 10;


    /**
     * Set once in loadUser from the user's hasPassword value; it decides which layout block is
     * visible and which view newPasswordInput is bound to.
     */
    enum CurrentPageType{
        NEW_USER_SET_PWD,// 用户没有设置过密码
        MODIFY_PWD // 用户设置过密码，输入原始密码，修改为新密码
    }

    CurrentPageType pageType;
    private Button submitButton;
    private Button sendCodeButton;
    private User user;

    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passwordmodify);
        AppUtils.setStatusBarColorForceWithView(this, ContextCompat.getColor(this, android.R.color.transparent), findViewById(R.id.in_title));
        // loadUser comes first because the title, initViews and initListeners all branch on
        // pageType, and initListeners needs phoneInput, which loadUser binds.
        loadUser();
        String title;
        if (pageType == CurrentPageType.MODIFY_PWD) {
            title = getResources().getString(R.string.activity_modify_password);
            ((TextView) findViewById(R.id.tv_title)).setText(title);
            // Page info is registered only in modify mode.
            setPageInfo(this, title);
        } else {
            title = getResources().getString(R.string.activity_set_password);
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        initViews();
        initListeners();
    }

    private void initViews() {
        sendCodeButton = (Button) findViewById(R.id.btn_gen_vertify_code);
        verifyCodeInput = (EditTextCheckable) findViewById(R.id.et_verify_code);


        submitButton = (Button) findViewById(R.id.btn_set);
        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        oldPasswordInput = (EditTextCheckable) findViewById(R.id.et_old_password);
        // The two modes use different new-password views, so newPasswordInput always points at the
        // field in the visible block, and the shared listener and onClick can use one reference.
        if (pageType == CurrentPageType.NEW_USER_SET_PWD) {
            newPasswordInput = (EditTextCheckable) findViewById(R.id.et_new_user_new_pwd);
        } else {
            newPasswordInput = (EditTextCheckable) findViewById(R.id.et_new_password);
        }
        newUserPasswordReInput = (EditTextCheckable) findViewById(R.id.et_new_user_password_re);
        newPasswordReInput = (EditTextCheckable) findViewById(R.id.et_new_password_re);
        // Only the old, new and modify-mode confirm fields get the 25-character cap here.
        oldPasswordInput.setMaxLength(25);
        newPasswordInput.setMaxLength(25);
        newPasswordReInput.setMaxLength(25);
        // An extra EditText that onClick focuses to pull focus off whatever field is being edited.
        focusTrap = (EditText) findViewById(R.id.et);
    }

    private void initListeners(){
        EditTextCheckable.OnCheckableFocusChangeListener onCheckableFocusChangeListener = new EditTextCheckable.OnCheckableFocusChangeListener() {
            @Override
            public void onCheckableFocusChange(EditTextCheckable checkable, boolean hasFocus) {
                // Validation runs only when a non-empty field loses focus; empty fields are left
                // for requireNotEmpty at submit time.
                if (checkable.length() <= 0 || hasFocus) {
                    return;
                }
                switch (checkable.getId()) {
                    case R.id.et_phoneWithCode:{
                        checkable.setValid(CommonUtil.isMobileNumber(checkable.getText().toString()));
                        if (!checkable.checkValidity()){
                            ToastUtils.makeShortToastRes(R.string.correct_cellphone);
                        }
                    } break;
                    // the phone number is checked only against the phone rule
                    case R.id.et_new_password:
                    case R.id.et_new_user_new_pwd:
                    case R.id.et_old_password: {
                        // Old and new passwords follow the same password rule, with one shared
                        // error toast.
                        checkable.setValid(CommonUtil.isPasswordValid(checkable.getText().toString()));
                        if (!checkable.checkValidity()){
                            ToastUtils.makeShortToastRes(R.string.password_tip);
                            return;
                        }
                    } break;
                    case R.id.et_verify_code:
                    {
                        checkable.setValid(CommonUtil.isCodeLengthValid(checkable.getText().toString()));
                        if (!checkable.checkValidity()){
                            ToastUtils.makeShortToastRes(R.string.vertify_code_tip);
                            return;
                        }
                    }break;
                    case R.id.et_new_password_re: {
                        checkable.setValid(CommonUtil.isPasswordValid(checkable.getText().toString()));
                        if (!checkable.checkValidity()){
                            ToastUtils.makeShortToastRes(R.string.password_tip);
                            return;
                        }
                        // The match against the new password is skipped while the new field is
                        // empty, so filling the confirm field first raises no mismatch; the check
                        // happens again on submit.
                        if (!TextUtils.isEmpty(ModifyPasswordActivity.this.newPasswordInput.getText().toString().trim())) {
                            checkable.setValid(ModifyPasswordActivity.this.newPasswordInput.getText().toString().trim().equals(checkable.getText().toString().trim()));
                            if (!checkable.checkValidity()){
                                ToastUtils.makeShortToastRes(R.string.password_new_tip);
                                return;
                            }
                        }
                    } break;
                    // Same two-step check as the modify-mode confirm field: first the password
                    // rule, then equality with the trimmed new password.
                    case R.id.et_new_user_password_re: {
                        checkable.setValid(CommonUtil.isPasswordValid(checkable.getText().toString()));
                        if (!checkable.checkValidity()){
                            ToastUtils.makeShortToastRes(R.string.password_tip);
                            return;
                        }
                        if (!TextUtils.isEmpty(ModifyPasswordActivity.this.newPasswordInput.getText().toString().trim())) {
                            checkable.setValid(ModifyPasswordActivity.this.newPasswordInput.getText().toString().trim().equals(checkable.getText().toString().trim()));
                            if (!checkable.checkValidity()){
                                ToastUtils.makeShortToastRes(R.string.password_new_tip);
                                return;
                            }
                        }
                    } break;
                }
            }
        };

        EditTextCheckable.TextChangeListener onTextChangeListener = new EditTextCheckable.TextChangeListener() {
            @Override
            public boolean interceptTextChange(EditTextCheckable checkable, String text) {
                // Leading and trailing spaces are removed as the user types and the cursor goes
                // back to the end, e.g. " abc" becomes "abc" with the cursor after "c".
                if (text.length() != text.trim().length()) {
                    checkable.setText(text.trim());
                    checkable.setSelection(checkable.length());
                }
                return true;
            }
        };
        oldPasswordInput.setOnCheckableFocusChangeListener(onCheckableFocusChangeListener);
        oldPasswordInput.setOnTextChangedListener(onTextChangeListener);
        newPasswordInput.setOnCheckableFocusChangeListener(onCheckableFocusChangeListener);
        newPasswordInput.setOnTextChangedListener(onTextChangeListener);
        newPasswordReInput.setOnCheckableFocusChangeListener(onCheckableFocusChangeListener);
        newPasswordReInput.setOnTextChangedListener(onTextChangeListener);

        // phoneInput is already bound because loadUser ran before this method.
        phoneInput.setOnTextChangedListener(onTextChangeListener);
        phoneInput.setOnCheckableFocusChangeListener(onCheckableFocusChangeListener);

        verifyCodeInput.setOnTextChangedListener(onTextChangeListener);
        verifyCodeInput.setOnCheckableFocusChangeListener(onCheckableFocusChangeListener);

        newUserPasswordReInput.setOnTextChangedListener(onTextChangeListener);
        newUserPasswordReInput.setOnCheckableFocusChangeListener(onCheckableFocusChangeListener);

        // In set-password mode the first focus goes to the SMS code field when loadUser filled in
        // the phone, otherwise to the phone field.
        if (pageType == CurrentPageType.NEW_USER_SET_PWD) {
            if (phoneInput.length() > 0) {
                verifyCodeInput.requestFocus();
            } else {
                phoneInput.requestFocus();
            }
        }
    }

    // 页面类型切换
    private void loadUser() {
        // phoneInput is bound here, not in initViews, because loadUser may pre-fill and lock it.
        phoneInput = (EditTextCheckable) findViewById(R.id.et_phoneWithCode);
        user = UserManager.getUser();
        if (null == user) {
            finish();
            return;
        }
        // Only the exact string "1" selects modify mode; any other value, including null, means
        // the user has no password yet.
        if ("1".equals(user.getHasPassword())) {
            pageType = CurrentPageType.MODIFY_PWD;
        } else {
            pageType = CurrentPageType.NEW_USER_SET_PWD;
            // A known phone number is filled in and locked, so the code is sent to the number on
            // the account.
            if (!TextUtils.isEmpty(user.getPhone())) {
                phoneInput.setEnabled(false);
                phoneInput.setText(user.getPhone());
            }
        }
        if (pageType == CurrentPageType.NEW_USER_SET_PWD) {
            findViewById(R.id.ll_new_user_set_pwd).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_modify_pwd).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_new_user_set_pwd).setVisibility(View.GONE);
            findViewById(R.id.ll_modify_pwd).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Moving focus to the trap first makes the field being edited lose focus, so the
                // focus-change validator sets its validity before validateInputs reads it.
                focusTrap.requestFocus();
                // A true result from requireNotEmpty stops the submit; validateInputs then catches
                // fields that are blank after trimming or already marked invalid.
                if (oldPasswordInput.requireNotEmpty(R.string.password_old_hint)
                        || newPasswordInput.requireNotEmpty(R.string.password_new_hint)
                        || newPasswordReInput.requireNotEmpty(R.string.password_new_re_hint)
                        || !validateInputs(oldPasswordInput, newPasswordInput, newPasswordReInput)
                        ) {
                    return;
                }
                // Catches a mismatch even when the confirm field never lost focus with the new
                // field filled.
                if (!newPasswordInput.getText().toString().equals(newPasswordReInput.getText().toString())) {
                    ToastUtils.makeShortToastRes(R.string.password_new_tip);
                    newPasswordReInput.requestFocus();
                    return;
                }
                // Passes trimmed plain text; doTaskInBackground hashes both values before the
                // network call.
                executeTask(MODIFY_PASSWORD_REQUEST, oldPasswordInput.getText().toString().trim(), newPasswordInput.getText().toString().trim());
                break;
            case R.id.ll_toolbar_left:
                finish();
                break;
            case R.id.btn_gen_vertify_code:
                // The presenter's result arrives in onVerifyRequested, then onVerifySucceeded or
                // onVerifyFailed.
                presenter.verifyCode(phoneInput.getText().toString());
                break;
            case R.id.btn_set:
                recordEvent(MainApplication.loadString(R.string.umeng_event_me_my_info_save_password));
                // Same pattern as the modify branch, but over the set-password fields; no focus
                // trap is used here.
                if (phoneInput.requireNotEmpty(R.string.input_cellphone)
                        || verifyCodeInput.requireNotEmpty(R.string.vertify_code_hint)
                        || newPasswordInput.requireNotEmpty(R.string.password_new_hint)
                        || newUserPasswordReInput.requireNotEmpty(R.string.password_new_re_hint)
                        || !validateInputs(phoneInput, verifyCodeInput, newPasswordInput,newUserPasswordReInput)
                        ) {
                    return;
                }
                if (!newUserPasswordReInput.getText().toString().equals(newPasswordInput.getText().toString())) {
                    ToastUtils.makeShortToastRes(R.string.password_new_tip);
                    newUserPasswordReInput.requestFocus();
                    return;
                }
                // Only the MD5 hex of the new password is sent, together with the phone, the code
                // and the account id; the outcome comes back through onPasswordSet or
                // onPasswordError.
                presenter.register(phoneInput.getText().toString(),verifyCodeInput.getText().toString(),Md5Util.md5Hex(newPasswordInput.getText().toString()),user.getAccountId());
                break;
            case R.id.ll_modify_password:
                focusTrap.requestFocus();
                break;
        }
    }

    /**
     * Stops at the first input that is blank after trimming or already invalid, marks it invalid,
     * focuses it and refreshes its icon. With no inputs, or all passing, it returns true.
     */
    private boolean validateInputs(EditTextCheckable... inputs) {
        if (inputs.length > 0) {
            for (int i=0; i<inputs.length; i++) {
                if (TextUtils.isEmpty(inputs[i].getText().toString().trim())
                        || !inputs[i].checkValidity()) {
                    inputs[i].setValid(false);
                    inputs[i].requestFocus();
                    inputs[i].refreshIcon();
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page closes only when both the request code 111 and the result code 1006 match.
        if (requestCode == 111) {
            if (resultCode == 1006) {
                finish();
            }
        }
    }

    @Override
    protected Object doTaskInBackground(int taskCode, Object... parameters) throws NormalException {
        switch (taskCode) {
            case MODIFY_PASSWORD_REQUEST:
                // Runs off the UI thread; both parameters are the trimmed strings from onClick,
                // hashed to MD5 hex before sending, and the boolean result is boxed for
                // onTaskResult.
                return Boolean.valueOf(UserNetManager.changePassword(Md5Util.md5Hex((String)parameters[0]), Md5Util.md5Hex((String)parameters[1])));
        }
        // Task codes not handled here go to TaskActivity.
        return super.doTaskInBackground(taskCode, parameters);
    }

    @Override
    protected void onTaskResult(int taskCode, Object[] parameters, Object result) throws NormalException {
        super.onTaskResult(taskCode, parameters, result);
        switch (taskCode) {
            case MODIFY_PASSWORD_REQUEST:
                // A false result shows no message and leaves the page open.
                if ((Boolean)result) {
                    ToastUtils.makeShortToastRes(R.string.modify_password_success);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onTaskError(int taskCode, Object[] parameters, Exception exception) {
        if (null != exception) {
            if (exception instanceof NormalException) {
                String errCode = ((NormalException)exception).getErrCode();
                // The error code is wrapped in a BaseResponse so UserManager can check for token
                // timeout; when it reports true it has handled the error, and no toast or log
                // follows.
                if (UserManager.checkTokenTimeOut(ModifyPasswordActivity.this, new BaseResponse().setCode(errCode))) {
                    return;
                }
            }
            // Any other failure shows the exception message and is logged under this class's
            // simple name.
            ToastUtils.makeShortToast(exception.getMessage());
            LogUtils.logErrorThrowable(getClass().getSimpleName(), exception);
        }
    }

    @Override
    public void onTaskStarted() {
        // A non-cancellable loading dialog is shown when a background task starts.
        loadingDialog = DialogUtils.showLoading(this, false);
    }

    @Override
    public void onPasswordSet(String result) {
        // Both the local loading dialog and the inherited progressDialog are closed before the
        // page finishes, so neither stays attached to the closing activity.
        if(null != loadingDialog && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        ToastUtils.showShort(this, MainApplication.loadString(R.string.set_password_success));
        // RESULT_OK tells the caller that a password now exists.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onPasswordError(String resp) {
        ToastUtils.showShort(this, resp);
        if(null != loadingDialog && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        // Focus goes to the code field after a failure, the most likely input to retype.
        verifyCodeInput.requestFocus();
    }

    @Override
    public void onVerifyRequested() {
        // The same loadingDialog field is used for the SMS request, and each verify callback
        // dismisses it.
        loadingDialog = DialogUtils.showLoading(this, false);
    }

    @Override
    public void onVerifySucceeded() {
        ToastUtils.showShort(this, "短信已发送，请注意查收");
        if(null != loadingDialog && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        // The button is disabled here and re-enabled only by countDownHelper.onFinishActivity, so
        // a new code cannot be requested during the 60 seconds.
        sendCodeButton.setEnabled(false);
        countDownHelper.start();
    }

    @Override
    public void onVerifyFailed(String msg) {
        ToastUtils.showShort(this, msg);
        // On failure the button stays enabled and no countdown starts, so the user can retry right
        // away.
        if(null != loadingDialog && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    @Override
    public String getTitleText() {
        // Returns the title string from MainApplication's string resources instead of the
        // on-screen title set in onCreate.
        return MainApplication.loadString(R.string.event_cxyapp_p_global_modifyPassword);
    }
}
