/*
 * Runs the login screen, which offers phone-and-password login, phone-and-SMS-code login, and QQ,
 * WeChat or Alipay login. Button clicks are checked against the field validity that the focus and
 * text listeners keep up to date. The network calls run through the TaskActivity hooks:
 * executeTask leads to doTaskInBackground, then to onTaskResult or onTaskError. Third-party logins
 * report back through the LoginCallback methods, which show or dismiss the one loading dialog kept
 * in progressDialog2. Every path that succeeds ends in completeLogin, which broadcasts the
 * outcome, sets the activity result and finishes.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarinor.applib.callback.OnFinishListener;
import com.drarinor.applib.dialog.DialogUtils;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.EditTextCheckable;
import com.drarinor.applib.widget.LoadingDialog;
import com.tencent.tauth.Tencent;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.TaskActivity;
import com.talvalio.common.config.CarConfig;
import com.talvalio.common.manager.DialogHelper;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.ActivityCountDownTimer;
import com.talvalio.common.task.AppSettingsTask;
import com.talvalio.common.task.ResetMineBlocksTask;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.User;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.tencent.callback.LoginCallback;
import com.talvalio.tencent.login.AlipayLogin;
import com.talvalio.tencent.login.QqLogin;
import com.talvalio.tencent.login.WechatLogin;
import com.talvalio.tencent.model.ThirdUser;
import com.talvalio.tencent.view.BindPhoneActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.CommonUtil;
import com.talvalio.util.crypto.Md5Util;

import java.lang.ref.WeakReference;

public class LoginActivity extends TaskActivity implements View.OnClickListener, LoginCallback {
    public static final int REQUEST_PASSWORD_LOGIN = 10;
    public static final int REQUEST_SEND_VERIFY_CODE = 12;
    public static final int REQUEST_CODE_LOGIN = 13;
    public static final String EXTRA_USER_INFO = "USER_INFO";
    /**
     * Kept so that anonymous listeners and runnables can use the activity as a Context without
     * writing LoginActivity.this.
     */
    private Activity activityContext = this;
    /**
     * Static, so one instance's value is seen by every LoginActivity. It is filled from the cached
     * app setting or after AppSettingsTask finishes, and it is opened when the protocol tip is
     * tapped.
     */
    public static String userAgreementUrl = "";
    private TextView titleText;
    private TextView protocolTipText;
    private View cellphoneAndCodeLayout, cellphoneAndPasswordLayout, headerLayout, bodyLayout;
    /**
     * When true, doTaskInBackground MD5-hashes the password before sending it. Any text change in
     * the password field sets it true, and a successful result from a child screen resets it to
     * false.
     */
    private boolean passwordEncrypted = false;
    /**
     * Fully qualified class name taken from the launch intent. startNextActivity loads it by
     * reflection when the screen closes.
     */
    private String nextActivityName = "";
    private WechatLogin wechatLogin = new WechatLogin(this);
    /**
     * Collects the result extras, mainly isChangedUser. completeLogin fills it before
     * notifyUserLogin reads it back.
     */
    private Intent resultIntent = new Intent();
    private TextView toolbarRightText;
    QqLogin qqLogin = null;
    private AlipayLogin alipayLogin;
    /**
     * The only loading dialog this screen tracks. Every show is preceded by dismissLoadingDialog,
     * so an earlier dialog is never left open without a reference.
     */
    LoadingDialog progressDialog2;
    private EditTextCheckable phoneEditText, phoneWithCodeEditText, passwordEditText, verifyCodeEditText;
    private EditText dummyFocusEditText;
    /**
     * Set only when the user switches to the SMS-code page. The code-login request passes it on to
     * UserNetManager.login.
     */
    private UserNetManager.LoginType loginType;
    private Button loginButton, signupButton, genVerifyCodeButton;

    private CurrentPageType currentPageType;
    /**
     * Account id of the user who was signed in when this screen opened. completeLogin compares it
     * with the new account to tell whether the user changed.
     */
    private String lastAccountId;
    private boolean needHandleAfterUserChanged; // 是否需要在切换用户登录后自行处理页面切换

    @Override
    public void onLoginStart(String account) {
        // Closes any dialog still showing before a new one is assigned, so the old reference is
        // not lost.
        dismissLoadingDialog();

        progressDialog2 = DialogUtils.showLoading(this, false);
    }

    @Override
    public void onLoginFailed(final String type) {
        // Wrapped in runOnUiThread so the toast and the dialog dismissal run on the main thread,
        // whatever thread reports the failure.
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              if (type.equals("")) {
                                  ToastUtils.showShort(activityContext, "微信登录失败，请稍后再试");
                              } else {
                                  ToastUtils.showShort(activityContext, "登录失败，请稍后再试");
                              }
                              dismissLoadingDialog();
                          }
                      });
    }

    @Override
    public void onLoginCancelled(String type) {
        String cancelTip;
        // Picks a cancel message for each provider key. Any unknown key falls back to the generic
        // message.
        switch (type) {
            case "qq":
                cancelTip = "QQ登录已取消";
                break;
            case "":
                cancelTip = "微信登录已取消";
                break;
            case "alipay":
                cancelTip = "支付宝登录已取消";
                break;
            default:
                cancelTip = "登录已取消";
        }
        ToastUtils.makeShortToast(cancelTip);
        dismissLoadingDialog();
    }

    @Override
    public void onLoginSuccess(User user, String type) {
        // 登录成功
        dismissLoadingDialog();
        // completeLogin checks UserManager.isLogined itself, so the screen closes either way: on
        // the success path if the user is signed in, otherwise on the fail broadcast.
        completeLogin();
    }

    @Override
    public void onNewThirdUser(String type, ThirdUser user) {
        dismissLoadingDialog();

        Intent intent = new Intent();
        // 第三方登录账户绑定手机号
        intent.setClass(this, BindPhoneActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_USER_INFO, user);
        intent.putExtras(bundle);
        // The BindPhoneActivity result comes back to onActivityResult under request code 114,
        // where result code 1001 counts as a successful login.
        startActivityForResult(intent, 114);
    }

    @Override
    public void onBindRequired(String message, String type) {
        ToastUtils.showShort(this, message);
        dismissLoadingDialog();
    }

    @Override
    public void onAuthorized() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissLoadingDialog();
                // Swaps the provider's loading dialog for one shown while the user info is being
                // fetched. It runs on the UI thread because it touches views.
                progressDialog2 = DialogUtils.showLoading(LoginActivity.this, "\u6b63\u5728\u83b7\u53d6\u7528\u6237\u4fe1\u606f", false);
            }
        });

    }

    private void dismissLoadingDialog() {
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }
    }

    @Override
    public void onAuthRequestSent(Boolean success) {
        // Only a failed send closes the dialog. On success the dialog stays up until a later
        // callback resolves the login.
        if (!success) {
            dismissLoadingDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageInfo(this, MainApplication.loadString(R.string.activity_login));
        setContentView(R.layout.activity_login);

        // Both provider helpers are created here because they need the activity. The QQ helper
        // also receives activity results under request code 11101.
        qqLogin = new QqLogin(Tencent.createInstance("", this), this);
        alipayLogin = new AlipayLogin(this);
        // 设置状态栏背景为透明色
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent));

        // The order matters. initData uses views found in initViews, and the listeners must be
        // attached before restoreLastPhone sets text, so that the restored number is validated and
        // the buttons are refreshed.
        initViews();
        initData();
        setupLoginListeners();
        setupAgreementAndListeners();
        restoreLastPhone();

        // The screen always opens on the password page. Calling switchPage here sets the layout
        // visibility and focus for that page.
        currentPageType = CurrentPageType.LOGIN_WITH_CELLPHONE_AND_PASSWORD;
        switchPage();
    }

    private void initData() {
        toolbarRightText.setText(R.string.signup);
        Intent intent = getIntent();

        if (intent.hasExtra("nextAcitivtyName")) {
            nextActivityName = intent.getStringExtra("nextAcitivtyName");
        }

        // 埋点
        lastAccountId = UserManager.getUser().getAccountId();
        if (!TextUtils.isEmpty(lastAccountId)) {
            recordEvent(R.string.event_cxyapp_e_relogin);
        }

        // When true, completeLogin brings MainActivity to the front after the account changes.
        needHandleAfterUserChanged = getIntent().getBooleanExtra("isNeedToHandleAfterUserChanged", false);
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        toolbarRightText = (TextView) findViewById(R.id.tv_toolbar_right);
        findViewById(R.id.ll_toolbar_right).setVisibility(View.VISIBLE);
        findViewById(R.id.ib_toolbar_right).setVisibility(View.GONE);

        phoneEditText = (EditTextCheckable) findViewById(R.id.et_phone);
        phoneWithCodeEditText = (EditTextCheckable) findViewById(R.id.et_phoneWithCode);
        passwordEditText = (EditTextCheckable) findViewById(R.id.et_password);
        verifyCodeEditText = (EditTextCheckable) findViewById(R.id.et_verify_code);

        dummyFocusEditText = (EditText) findViewById(R.id.et);
        loginButton = (Button) findViewById(R.id.btn_login);
        signupButton = (Button) findViewById(R.id.btn_signup);
        genVerifyCodeButton = (Button) findViewById(R.id.btn_gen_vertify_code);

        cellphoneAndCodeLayout = findViewById(R.id.layout_cellphone_and_code);
        cellphoneAndPasswordLayout = findViewById(R.id.layout_cellphone_and_password);

        headerLayout = findViewById(R.id.layout_header);
        bodyLayout = findViewById(R.id.layout_body);

        protocolTipText = (TextView) findViewById(R.id.tv_userProtocolTipWithCode);

        int statusHeight = AppActionUtils.getStatusBarHeight(activityContext);
        // From API 19 the status bar is transparent and the layout draws under it, so the header
        // is padded down by the status bar height.
        if (AppActionUtils.getSdkVersion() >= 19) {
            findViewById(R.id.layout_header).setPadding(0, statusHeight, 0, 0);
        }

        titleText.setVisibility(View.GONE);
        toolbarRightText.setVisibility(View.VISIBLE);

        int headH = DisplayUtils.getScreenHeight(activityContext) - DisplayUtils.dpToPx(activityContext, 200.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }
    }

    /**
     * Loads the user agreement URL, sets up validation for the SMS-code page fields, and styles
     * the protocol tip. If the setting is not cached, it either joins an AppSettingsTask that is
     * already running or starts a new one. Either way the URL is filled in later, when the
     * listener is called.
     */
    private void setupAgreementAndListeners() {
        AppBaseSetting setting = AppBaseSettingManager.getAppBaseSettingByName("userAgreement");

        if (setting != null) {
            userAgreementUrl = setting.getModelValue();
        } else {
            AppSettingsTask.Listener listener = new AppSettingsTask.Listener() {
                @Override
                public void onResult(boolean isSuccess) {
                    AppBaseSetting setting = AppBaseSettingManager.getAppBaseSettingByName("userAgreement");

                    if (setting != null) {
                        userAgreementUrl = setting.getModelValue();
                    }
                }
            };

            // Attaching to the running task avoids starting a second settings request at the same
            // time.
            if (AppSettingsTask.running) {
                AppSettingsTask.addListener(listener);
            } else {
                new AppSettingsTask(listener).execute();
            }
        }

        // Fields are only checked when they lose focus and have text. An empty field keeps its
        // previous validity, and btn_signup relies on requireNotEmpty to catch that case.
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof EditTextCheckable) {
                    EditTextCheckable editText = (EditTextCheckable) v;

                    // 判断手机号格式
                    if (editText.length() > 0) {
                        switch (v.getId()) {
                            case R.id.et_phoneWithCode:
                                if (!hasFocus) {
                                    phoneWithCodeEditText.setValid(CommonUtil.isMobileNumber(phoneWithCodeEditText.getText().toString()));
                                }
                                break;

                            case R.id.et_verify_code:
                                if (!hasFocus) {
                                    verifyCodeEditText.setValid(CommonUtil.isCodeLengthValid(verifyCodeEditText.getText().toString()));
                                }
                                break;
                        }
                    }

                    // Passes the event on to the field's own focus handling, since this listener
                    // replaces the field's default one.
                    editText.onFocusChange(v, hasFocus);
                }
            }
        };

        // Strips leading and trailing spaces as the user types. For example, " 138" becomes "138"
        // and the cursor moves to the end. The setText call fires this listener again, but the
        // trimmed text then has equal lengths, so it does not loop.
        EditTextCheckable.TextChangeListener listener = new EditTextCheckable.TextChangeListener() {
            @Override
            public boolean interceptTextChange(EditTextCheckable editText, String newValue) {
                if (newValue.length() != newValue.trim().length()) {
                    editText.setText(newValue.trim());
                    editText.setSelection(editText.length());
                }

                refreshSignupButton();

                return true;
            }
        };

        phoneWithCodeEditText.setOnFocusChangeListener(focusListener);
        phoneWithCodeEditText.setOnTextChangedListener(listener);
        verifyCodeEditText.setOnFocusChangeListener(focusListener);
        verifyCodeEditText.setOnTextChangedListener(listener);

        // The phone length limit comes from CarConfig, and SMS codes are capped at six characters.
        phoneWithCodeEditText.setMaxLength(CarConfig.cellphoneLength());
        verifyCodeEditText.setMaxLength(6);

        refreshSignupButton();

        String fullText = getString(R.string.activity_login_login_tip);
        int userAgreementTextIndex = fullText.indexOf("");
        SpannableString ss = new SpannableString(fullText);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)),
                userAgreementTextIndex, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        protocolTipText.setText(ss);
        // Hides the password row and relabels signupButton as a login button, so that this button
        // submits the SMS-code login.
        findViewById(R.id.ll_password).setVisibility(View.GONE);
        signupButton.setText(MainApplication.loadString(R.string.login));
    }

    /**
     * The code-login button is enabled only when both the phone and code fields have text. Formats
     * are checked later, on click.
     */
    private void refreshSignupButton() {
        if (phoneWithCodeEditText.length() > 0 && verifyCodeEditText.length() > 0) {
            signupButton.setEnabled(true);
        } else {
            signupButton.setEnabled(false);
        }
    }

    /**
     * Wires up validation for the password page. On focus loss, fields with text are revalidated.
     * On every edit, the phone format or password rule is rechecked and the login button is
     * refreshed.
     */
    private void setupLoginListeners() {
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof EditTextCheckable) {
                    EditTextCheckable editText = (EditTextCheckable) v;

                    // 判断手机号、密码格式
                    if (editText.length() > 0) {
                        switch (v.getId()) {
                            case R.id.et_password:
                                if (!hasFocus) {
                                    passwordEditText.setValid(CommonUtil.isPasswordValid(passwordEditText.getText().toString()));
                                }
                                break;

                            case R.id.et_phoneWithCode:
                                if (!hasFocus) {
                                    phoneEditText.setValid(CommonUtil.isMobileNumber(phoneEditText.getText().toString()));
                                }
                                break;
                        }
                    }

                    editText.onFocusChange(v, hasFocus);
                    refreshLoginButton();
                }
            }
        };

        if (phoneEditText != null && passwordEditText != null) {
            phoneEditText.setOnFocusChangeListener(focusListener);
            passwordEditText.setOnFocusChangeListener(focusListener);

            EditTextCheckable.TextChangeListener listener = new EditTextCheckable.TextChangeListener() {
                @Override
                public boolean interceptTextChange(EditTextCheckable editText, String newValue) {
                    switch (editText.getId()) {
                        case R.id.et_phone:
                            if (!TextUtils.isEmpty(newValue)) {
                                phoneEditText.setValid(CommonUtil.isMobileNumber(phoneEditText.getText().toString()));
                            }
                            break;

                        case R.id.et_password:
                            // Any edit means the field now holds typed plain text, so the password
                            // is hashed before it is sent.
                            passwordEncrypted = true;
                            // Trims spaces the same way as the code page. The recursive setText
                            // call stops once the text no longer changes.
                            if (newValue.length() != newValue.trim().length()) {
                                passwordEditText.setText(newValue.trim());
                                passwordEditText.setSelection(passwordEditText.length());
                            }

                            if (!TextUtils.isEmpty(newValue)) {
                                passwordEditText.setValid(CommonUtil.isPasswordValid(passwordEditText.getText().toString()));
                            }
                            break;
                    }

                    refreshLoginButton();

                    return true;
                }
            };

            phoneEditText.setOnTextChangedListener(listener);
            passwordEditText.setOnTextChangedListener(listener);

            passwordEditText.setMaxLength(25);
            phoneEditText.setMaxLength(CarConfig.cellphoneLength());

            // Pressing Done or Enter on the keyboard in the password field hides the keyboard and
            // runs the same checks as tapping the login button.
            passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                        AppActionUtils.hideSoftInput(LoginActivity.this);
                        loginButton.performClick();

                        return true;
                    }

                    return false;
                }
            });

            loginButton.setEnabled(false);
        }
    }

    /**
     * Pre-fills both phone fields from the number stored under lastLoginPhone. Because the
     * listeners are already attached, this also runs validation and refreshes the buttons.
     */
    private void restoreLastPhone() {
        String phone = SPManager.getStringValue("lastLoginPhone", "");
        if (!TextUtils.isEmpty(phone)) {
            phoneEditText.setText(phone);
            phoneWithCodeEditText.setText(phone);
            phoneEditText.setSelection(phoneEditText.getText().length());
        }
    }

    /**
     * The login button is enabled only when both the phone and password fields have text.
     */
    protected void refreshLoginButton() {
        if (passwordEditText.length() > 0 && phoneEditText.length() > 0) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Ignores taps that come too quickly after the last one, so a double tap cannot start two
        // requests or two activities.
        if (AppUtils.isFastClick()) {

            return;
        }
        switch (view.getId()) {
            case R.id.ll_toolbar_left:
                switchToPreviousPage();
                break;

            case R.id.ll_toolbar_right:
                recordEvent(R.string.umeng_event_login_fast_registration);

                Intent signupIntent = new Intent(this, SignupActivity.class);
                startActivityForResult(signupIntent, 102);
                break;

            case R.id.btn_gen_vertify_code:
                // The number is checked before anything else. After that, the verifyCodeSent flag
                // blocks new requests until the 60-second countdown ends.
                if(!CommonUtil.isMobileNumber(phoneWithCodeEditText.getText().toString().trim())){
                    ToastUtils.makeToastRes(R.string.phone_input_error_tip, Gravity.CENTER);
                    break;
                }

                if (verifyCodeSent) {
                    ToastUtils.makeToast("\u9a8c\u8bc1\u7801\u5df2\u4e0b\u53d1\uff0c\u8bf7\u7a0d\u540e", Gravity.CENTER);
                    break;
                }

                // Runs off the UI thread through doTaskInBackground. A true result starts the
                // countdown in onTaskResult.
                executeTask(REQUEST_SEND_VERIFY_CODE, new Object[]{phoneWithCodeEditText.getText().toString().trim()});
                break;

            case R.id.tv_loginByQQ:
                recordEvent(MainApplication.loadString(R.string.umeng_event_login_qq));
                qqLogin.login(this);
                break;

            case R.id.iv_loginByWechat:
                recordEvent(MainApplication.loadString(R.string.umeng_event_login_weixin));
                wechatLogin.login(this);
                break;

            case R.id.btn_login:
                recordEvent(R.string.umeng_event_login_sign_in);
                // Moving focus to the hidden field makes the phone and password fields lose focus,
                // so their focus listeners revalidate them before checkValidity is read.
                dummyFocusEditText.requestFocus();
                AppUtils.hideSoftInputFromView(dummyFocusEditText);

                if (!phoneEditText.checkValidity()) {
                    ToastUtils.makeToastRes(R.string.phone_input_error_tip, Gravity.CENTER);
                    phoneEditText.requestFocus();
                    break;
                }

                // 未输入密码时标记为无效
                if (passwordEditText.checkValidity() && passwordEditText.getText().toString().length() == 0) {
                    passwordEditText.setValid(false);
                    passwordEditText.refreshIcon();
                }
                if (!passwordEditText.checkValidity()) {
                    ToastUtils.makeToastRes(R.string.password_input_tip, Gravity.CENTER);
                    passwordEditText.requestFocus();
                    break;
                }

                // Parameters go in the order phone, password. doTaskInBackground reads them by
                // index.
                executeTask(REQUEST_PASSWORD_LOGIN, new Object[]{phoneEditText.getText().toString().trim(), passwordEditText.getText().toString().trim()});
                break;

            case R.id.btn_signup:
                dummyFocusEditText.requestFocus();
                AppUtils.hideSoftInputFromView(dummyFocusEditText);

                if (!phoneWithCodeEditText.checkValidity()) {
                    ToastUtils.makeToastRes(R.string.phone_input_error_tip, Gravity.CENTER);
                    phoneWithCodeEditText.requestFocus();
                    break;
                }
                // If requireNotEmpty returns true, it has already shown the tip and the request is
                // skipped.
                if (verifyCodeEditText.requireNotEmpty(R.string.vertify_code_tip, Gravity.CENTER)) {
                    break;
                }

                if (currentPageType == CurrentPageType.LOGIN_WITH_CELLPHONE_AND_PASSWORD) {

                } else if (currentPageType == CurrentPageType.LOGIN_WITH_CODE) {
                    recordEvent(MainApplication.loadString(R.string.umeng_event_login_active_verifiycode));
                }

                // Parameters go in the order phone, code, which matches REQUEST_CODE_LOGIN in
                // doTaskInBackground.
                executeTask(REQUEST_CODE_LOGIN, new Object[]{phoneWithCodeEditText.getText().toString().trim(), verifyCodeEditText.getText().toString().trim()});
                break;

            case R.id.tv_loginWithCode:
                recordEvent(R.string.umeng_event_login_phone_verification_code);
                // This is where loginType gets set for later code logins, before the page switches
                // to the code layout.
                loginType = UserNetManager.LoginType.LOGIN_WITH_VERIFY_CODE;

                currentPageType = CurrentPageType.LOGIN_WITH_CODE;
                titleText.setText(MainApplication.loadString(R.string.activity_login_with_code));
                switchPage();
                break;

            case R.id.tv_forgot:
                recordEvent(R.string.umeng_event_login_forget_password);

                String phone = phoneEditText.getText().toString().trim();
                Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                // Passes the typed number on to the reset screen, if there is one. That screen's
                // result returns under request code 105.
                if (!TextUtils.isEmpty(phone)) {
                    intent.putExtra("phone", phone);
                }

                startActivityForResult(intent, 105);
                break;

            case R.id.tv_loginByAlipay:
                recordEvent(R.string.event_cxyapp_e_login_alipay);
                alipayLogin.login();
                break;

            case R.id.layout_body:
                // Tapping the empty body clears focus from the inputs and hides the keyboard.
                dummyFocusEditText.requestFocus();
                AppUtils.hideSoftInputFromView(dummyFocusEditText);
                break;

            case R.id.tv_userProtocolTipWithCode:
                recordEvent(R.string.umeng_event_login_active_agreement);
                WebviewManager.openUrl(this, userAgreementUrl);
                break;
        }
    }

    /**
     * Shows which of the two login layouts is visible. Back navigation and switchPage both depend
     * on it.
     */
    enum CurrentPageType {
        LOGIN_WITH_CELLPHONE_AND_PASSWORD,
        LOGIN_WITH_CODE,
    }

    /**
     * From the code page, going back returns to the password page. From the password page, it sets
     * result 0 and calls the overridden finish, which still starts nextActivityName if one was
     * given.
     */
    private void switchToPreviousPage() {
        if (currentPageType == CurrentPageType.LOGIN_WITH_CODE) {
            currentPageType = CurrentPageType.LOGIN_WITH_CELLPHONE_AND_PASSWORD;

            switchPage();
        } else if (currentPageType == CurrentPageType.LOGIN_WITH_CELLPHONE_AND_PASSWORD) {
            setResult(0);
            finish();
        }
    }

    /**
     * Shows one login layout, hides the other, and plays the slide animations. It also copies the
     * phone number across, so text typed on one page appears on the other. Focus then goes to the
     * first field that still needs input.
     */
    private void switchPage() {
        Animation disappearR2L = AnimationUtils.loadAnimation(activityContext, R.anim.disappear_right);
        Animation disappearL2R = AnimationUtils.loadAnimation(activityContext, R.anim.disappear_left);
        Animation appearL2R = AnimationUtils.loadAnimation(activityContext, R.anim.appear_right);
        Animation appearR2L = AnimationUtils.loadAnimation(activityContext, R.anim.appear_left);

        if (currentPageType == CurrentPageType.LOGIN_WITH_CELLPHONE_AND_PASSWORD) {
            cellphoneAndCodeLayout.setVisibility(View.GONE);
            cellphoneAndPasswordLayout.setVisibility(View.VISIBLE);

            cellphoneAndCodeLayout.setAnimation(disappearR2L);
            cellphoneAndPasswordLayout.setAnimation(appearR2L);

            titleText.setText(MainApplication.loadString(R.string.activity_login));
            phoneEditText.setText(phoneWithCodeEditText.getText());

            // With a phone number already present, focus skips ahead to the password field.
            if (TextUtils.isEmpty(phoneEditText.getText())) {
                phoneEditText.requestFocus();
            } else {
                passwordEditText.requestFocus();
            }
        } else if (currentPageType == CurrentPageType.LOGIN_WITH_CODE) {
            cellphoneAndCodeLayout.setVisibility(View.VISIBLE);
            cellphoneAndPasswordLayout.setVisibility(View.GONE);

            cellphoneAndPasswordLayout.setAnimation(disappearL2R);
            cellphoneAndCodeLayout.setAnimation(appearL2R);

            phoneWithCodeEditText.setText(phoneEditText.getText());
            phoneWithCodeEditText.requestFocus();
            // If the copied number is already a valid mobile number, focus moves straight to the
            // code field.
            if (CommonUtil.isMobileNumber(phoneWithCodeEditText.getText().toString().trim())) {
                verifyCodeEditText.requestFocus();
            }
        }
    }

    @Override
    public String getTitleText() {
        return MainApplication.loadString(R.string.event_cxyapp_p_global_login);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears a loading dialog left over from a third-party login once the user comes back to
        // this screen.
        dismissLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 11101 is forwarded to the QQ helper so it can finish its login flow.
        if (requestCode == 11101) {
            if (qqLogin != null) {
                qqLogin.handleActivityResult(requestCode, resultCode, data);
            }
        }


        // A bind-phone screen that returns anything other than 1001 means that third-party login
        // did not finish, so the dialog is removed.
        if (requestCode == 114 && resultCode != 1001) {
            dismissLoadingDialog();
        }

        // 登录成功，直接完成
        boolean loginSuccess = false;

        // The signup (102), reset-password (105) and bind-phone (114) screens count as a completed
        // login, but only when they return result code 1001.
        switch (requestCode) {
            case 102:
            case 105:
            case 114:
                loginSuccess = true;
                break;
        }

        if (loginSuccess && resultCode == 1001) {
            passwordEncrypted = false;
            // Turns on automatic login before closing, then completeLogin handles the broadcast
            // and the result.
            SPManager.putBooleanValue("is_auto_login", true);

            completeLogin();
        }
    }

    @Override
    public void finish() {
        // Every finish through this override also launches nextActivityName. completeLogin calls
        // super.finish directly after its own startNextActivity, so the next screen is not started
        // twice.
        startNextActivity();
        super.finish();
    }

    /**
     * Reads isChangedUser from resultIntent, so completeLogin must put that extra first. When the
     * user changed, the mine-page blocks are reset before UserManager is told about the login.
     */
    private void notifyUserLogin() {
        boolean isChangedUser = resultIntent != null && resultIntent.getBooleanExtra("isChangedUser", false);
        LogUtils.logDebugTagged("-->", "onLogin   isChangedUser=" + isChangedUser);

        if (isChangedUser) {
            new ResetMineBlocksTask().execute();
        }

        UserManager.onLogin(isChangedUser);
    }

    /**
     * Starts the class named by nextActivityName. An unknown class name shows an error toast
     * instead of crashing.
     */
    private void startNextActivity() {
        if (!TextUtils.isEmpty(nextActivityName)) {
            try {
                Class<?> clz = Class.forName(nextActivityName);
                if (clz != null) {
                    Intent intent = new Intent(this, clz);
                    startActivity(intent);
                }
            } catch (ClassNotFoundException e) {
                ToastUtils.makeShortToast("\u9875\u9762\u4f20\u9012\u51fa\u9519\uff0c\u8bf7\u63d0\u4f9b\u9875\u9762\u5168\u540d\u79f0\uff0c\u542b\u5305\u540d");
            }
        }
    }

    /**
     * Runs the blocking network calls for the three request codes, using the parameter arrays
     * built in onClick. Any other code is handed to the base class.
     */
    @Override
    protected Object doTaskInBackground(int requestCode, Object[] params) throws NormalException {
        Object result = null;

        switch (requestCode) {
            case REQUEST_PASSWORD_LOGIN:
                // Passes either the MD5 hex of the typed password or the password exactly as
                // given, depending on passwordEncrypted. The code argument stays empty for
                // password login.
                if (passwordEncrypted) {
                    result = UserNetManager.login((String) params[0], Md5Util.md5Hex((String) params[1]), "", UserNetManager.LoginType.LOGIN_WITH_PASSWORD);
                } else {
                    result = UserNetManager.login((String) params[0], (String) params[1], "", UserNetManager.LoginType.LOGIN_WITH_PASSWORD);
                }
                break;

            case REQUEST_SEND_VERIFY_CODE:
                result = UserNetManager.sendVerifyCode(this, (String) params[0], UserNetManager.VerifyCodeType.LOGIN, null);
                break;

            case REQUEST_CODE_LOGIN:
                // Code login sends an empty password and the SMS code, and uses the loginType
                // chosen when the code page was opened.
                result = UserNetManager.login((String) params[0], "", (String) params[1], loginType);
                break;

            default:
                result = super.doTaskInBackground(requestCode, params);
                break;
        }

        return result;
    }

    /**
     * Blocks a second code request while the countdown is running. The flag is set in
     * startCountDown and cleared in onFinishActivity.
     */
    private boolean verifyCodeSent = false;
    /**
     * Counts down 60000 ms in 1000 ms steps. The timer reaches the activity through a weak
     * reference and skips updates once the activity is gone or finishing.
     */
    private ActivityCountDownTimer countDownTimer = new ActivityCountDownTimer(this, 60 * 1000, 1000) {

        @Override
        public void onTickActivity(@Nullable WeakReference<Activity> activityWeakReference, long millisUntilFinished) {
            if (activityWeakReference != null) {
                final LoginActivity activity = (LoginActivity) activityWeakReference.get();
                if (activity != null && !activity.isFinishing()) {
                    // Shows the whole seconds left. For example, 59400 ms left gives 59400 / 1000
                    // = 59.
                    activity.genVerifyCodeButton.setText(MainApplication.loadString(R.string.gen_vertify_code_wait, millisUntilFinished / 1000));
                }
            }
        }

        @Override
        public void onFinishActivity(@Nullable WeakReference<Activity> activityWeakReference) {
            if (activityWeakReference != null) {
                final LoginActivity activity = (LoginActivity) activityWeakReference.get();
                if (activity != null && !activity.isFinishing()) {
                    // When time runs out, the phone field and code button are enabled again and
                    // the flag is cleared, so a new code can be requested.
                    activity.phoneWithCodeEditText.setEnabled(true);
                    activity.genVerifyCodeButton.setText(MainApplication.loadString(R.string.gen_vertify_code_again));
                    activity.genVerifyCodeButton.setEnabled(true);
                    activity.verifyCodeSent = false;
                }
            }
        }
    };

    /**
     * Locks the phone field and the button so that the number the code was sent to cannot change
     * during the countdown.
     */
    private void startCountDown() {
        genVerifyCodeButton.setEnabled(false);
        verifyCodeSent = true; // 标记验证码已下发，倒计时结束前不可重复获取
        phoneWithCodeEditText.setEnabled(false);
        countDownTimer.start();
    }

    @Override
    protected void onTaskResult(int requestCode, Object[] params, Object result) throws NormalException {
        super.onTaskResult(requestCode, params, result);

        switch (requestCode) {
            case REQUEST_PASSWORD_LOGIN:
                // completeLogin then checks whether the user is actually signed in, so a failed
                // login still reaches the fail-broadcast path.
                completeLogin();
                break;

            case REQUEST_CODE_LOGIN:
                // For code login the result is a message. An empty message means the login
                // completed. Otherwise the message is shown in a dialog, and completeLogin runs
                // when the dialog button is tapped.
                String errorMsg = (String) result;
                if (TextUtils.isEmpty(errorMsg)) {
                    completeLogin();
                } else {
                    DialogHelper.showDialog(this, null, errorMsg, null, "", null, new DialogHelper.DialogCallback() {
                        @Override
                        public void onClick(AlertDialog dialog) {
                            completeLogin();
                        }
                    }, false, false);
                }
                break;

            case REQUEST_SEND_VERIFY_CODE:
                // The send result is a Boolean, and the countdown starts only when it is true.
                if ((Boolean) result) {
                    startCountDown();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The single exit point for a login attempt. If a user is signed in, it decides whether the
     * account changed, broadcasts success within this app's package, sets result 1002, and starts
     * the next screen. If not, it sends the fail broadcast and closes.
     */
    private void completeLogin() {
        if (UserManager.isLogined()) {
            boolean needResetHome = false;

            // A change is reported only when someone was signed in before. For example, last id
            // "A" and new id "B" gives true, while an empty last id gives false.
            if (!TextUtils.isEmpty(lastAccountId)) {
                String currentAccountId = UserManager.getUser().getAccountId();
                if (!lastAccountId.equals(currentAccountId)) {
                    needResetHome = true;
                }
            }

            resultIntent.putExtra("isChangedUser", needResetHome);

            // 登录成功，发一个广播通知
            Intent intent = new Intent("com.drarinor.action_login_success");
            // Restricting the broadcast to this package keeps other apps from receiving the token.
            intent.setPackage(getPackageName());
            intent.putExtra("token", UserManager.getToken());
            intent.putExtra("isChangedUser", needResetHome);
            intent.putExtra("accountId", UserManager.getUser().getAccountId());
            sendBroadcast(intent);

            if (needHandleAfterUserChanged && needResetHome) {
                Intent mainIntent = new Intent();
                mainIntent.setClass(this, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(mainIntent);
            }

            notifyUserLogin();
            setResult(1002, resultIntent);

            startNextActivity();
            // Calls super.finish directly, because the overridden finish would start
            // nextActivityName a second time.
            super.finish();
        } else {
            sendBroadcast(new Intent("com.drarinor.action_login_fail"));
            super.finish();
        }
    }

    @Override
    protected void onTaskError(int requestCode, Object[] params, Exception e) {
        // Uses UserManager to show the error. When the user dismisses it, the keyboard is reopened
        // on the phone field so they can try again.
        UserManager.showUserGrantMsg(this, e, true, phoneWithCodeEditText.getText().toString().trim(), new OnFinishListener() {
            @Override
            public void onFinish() {
                AppUtils.showSoftInputFromView(phoneEditText);
            }
        });
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Always consumes the back key and treats it like the toolbar back button.
        switchToPreviousPage();

        return true;
    }
}
