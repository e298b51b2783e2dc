/*
 * A two-step screen that links the ThirdUser passed in the launching intent to a phone number. On
 * the first page the user types a number, and Next asks BindPresenter to send a code. Its
 * onBindSucceeded callback starts a 60-second countdown and switches to the code page, where Next
 * submits ThirdUser, phone and code through bindThirdUser. The currentPage field is the shared
 * state: updatePage, updateNextButton, onClick and goBack all branch on it. The presenter reports
 * back only through the BindCallback methods implemented here.
 */
package com.talvalio.tencent.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.dialog.DialogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.EditTextCheckable;
import com.drarinor.applib.widget.LoadingDialog;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.manager.DialogHelper;
import com.talvalio.common.task.ActivityCountDownTimer;
import com.talvalio.model.User;
import com.talvalio.tencent.callback.BindCallback;
import com.talvalio.tencent.login.BindPresenter;
import com.talvalio.tencent.model.ThirdUser;
import com.talvalio.util.CommonUtil;

import java.lang.ref.WeakReference;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, BindCallback {
    /**
     * Set to this in onCreate and used as the context for loading animations in updatePage, so
     * updatePage must not run before onCreate assigns it.
     */
    private BindPhoneActivity activity;

    /**
     * Built with this activity as its BindCallback, so every result of a code request or bind
     * arrives through the onBind and onBound methods below.
     */
    BindPresenter presenter = new BindPresenter(this);
    /**
     * Assigned by onBindStarted and dismissed by onBindFailed or onBindSucceeded when it is still
     * showing.
     */
    LoadingDialog loadingDialog;

    /**
     * Set true by startCountdown and back to false when the timer finishes.
     */
    private boolean countingDown = false;

    private View phoneLayout;
    private View verifyLayout;
    private TextView titleView;

    private EditTextCheckable phoneInput;
    public EditTextCheckable verifyCodeInput;

    private Button nextButton;
    public Button getCodeButton;
    private View sendHintView;
    private ImageView avatarView;

    /**
     * Which of the two steps is on screen; it starts as the phone page in onCreate.
     */
    private CurrentPageType currentPage;
    /**
     * Read from the intent extras in loadAvatar; clicks later read its auth type and pass the
     * whole object to bindThirdUser.
     */
    private ThirdUser thirdUser;

    /**
     * Runs for 60000 ms with ticks every 1000 ms; each callback first checks that the weakly held
     * activity still exists and is not finishing before touching the button.
     */
    private ActivityCountDownTimer countDownTimer = new ActivityCountDownTimer(this, 60 * 1000L, 1000) {

        @Override
        public void onTickActivity(@Nullable WeakReference<Activity> activityRef, long millisUntilFinished) {

            if (null != activityRef) {
                BindPhoneActivity activity = (BindPhoneActivity) activityRef.get();
                if (null != activity && !activity.isFinishing()) {
                    // Whole seconds left by integer division, for example 42500 ms shows 42.
                    getCodeButton.setText(MainApplication.loadFormattedString(
                            R.string.gen_vertify_code_wait, millisUntilFinished
                                    / 1000));
                }
            }
        }

        @Override
        public void onFinishActivity(@Nullable WeakReference<Activity> activityRef) {
            if (null != activityRef) {
                BindPhoneActivity activity = (BindPhoneActivity) activityRef.get();
                if (null != activity && !activity.isFinishing()) {
                    // Restores the label and re-enables the button, so the user can request
                    // another code after the wait.
                    getCodeButton.setText(MainApplication.loadFormattedString(R.string.gen_vertify_code));
                    getCodeButton.setEnabled(true);
                    countingDown = false;
                }
            }
        }
    };

    /**
     * Shared by both inputs and dispatched on the view id of the field that changed.
     */
    EditTextCheckable.TextChangeListener textChangedListener = new EditTextCheckable.TextChangeListener() {
        @Override
        public boolean interceptTextChange(EditTextCheckable view, String newText) {
            switch (view.getId()) {
                case R.id.et_phone:
                    // The valid mark is only recomputed for non-empty text, so clearing a field
                    // keeps its previous mark.
                    if (!TextUtils.isEmpty(newText)) {
                        phoneInput.setValid(CommonUtil.isMobileNumber(phoneInput.getText().toString()));
                    }
                    break;
                case R.id.et_verify_code:
                    if (!TextUtils.isEmpty(newText)) {
                        verifyCodeInput.setValid(CommonUtil.isCodeLengthValid(verifyCodeInput.getText().toString()));
                        verifyCodeInput.setValid(CommonUtil.isCodeLengthValid(verifyCodeInput.getText().toString()));
                    }
                    break;
            }
            // Runs for every change, including to empty text, so Next always follows the current
            // length.
            updateNextButton();
            return true;
        }
    };

    /**
     * Rechecks a non-empty field when it loses focus, then passes the event on to the field's own
     * onFocusChange.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (view instanceof EditTextCheckable) {
                EditTextCheckable etc = (EditTextCheckable) view;
                if (etc.length() > 0) {
                    switch (view.getId()) {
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
                    }
                }
                ((EditTextCheckable) view).onFocusChange(view, hasFocus);
            }
        }
    };

    @Override
    public void onBindStarted(String phone, String authType) {
        // Shown while the presenter handles a code request and closed by onBindFailed or
        // onBindSucceeded.
        loadingDialog = DialogUtils.showLoading(BindPhoneActivity.this, false);
    }

    @Override
    public void onBindFailed(String msg) {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        ToastUtils.showShort(this, msg);
        // Re-enables Next, which onClick disabled before the request, so the user can retry.
        nextButton.setEnabled(true);
    }

    @Override
    public void onBindSucceeded() {

        // The countdown starts before the page swap, so the code button is already disabled when
        // the code page appears.
        startCountdown();
        currentPage = CurrentPageType.LOGIN_INPUT_VERIFY;
        updatePage();
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBound(User user, String successMsg) {
        // Result 1001 is set before either way of finishing, so the caller receives it in both
        // branches.
        setResult(1001);
        // An empty message finishes at once; otherwise the activity finishes only when the
        // dialog's callback is clicked.
        if (TextUtils.isEmpty(successMsg)) {
            finish();
        } else {
            DialogHelper.DialogCallback callback = new DialogHelper.DialogCallback() {
                @Override
                public void onClick(AlertDialog dialog) {
                    finish();
                };
            };

            DialogHelper.showDialog(BindPhoneActivity.this,
                    null, successMsg, null, "", null, callback, false, false);
        }
    }

    @Override
    public void onBindError(String msgError) {
        // Unlike onBindFailed, it only shows the message and leaves the loading dialog and the
        // Next button as they are.
        ToastUtils.showShort(this, msgError);
    }

    /**
     * The two steps of the flow; currentPage holds one of them.
     */
    enum CurrentPageType {
        LOGIN_INPUT_BIND_PHONE,
        LOGIN_INPUT_VERIFY
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        activity = this;
        currentPage = CurrentPageType.LOGIN_INPUT_BIND_PHONE;
        // initViews must run before updatePage, which reads the layouts and inputs it looks up.
        initViews();
        updatePage();
        // Besides the image, this also stores thirdUser, which every later click depends on.
        loadAvatar();
    }

    private void loadAvatar() {
        Intent intent = getIntent();

        Bundle bundleExtras = intent.getExtras();
        // Expects the launching intent to carry a Serializable ThirdUser under the key USER_INFO.
        thirdUser = (ThirdUser) bundleExtras.getSerializable("USER_INFO");
        String headImg = thirdUser.getAvatar().trim();
        // Glide shows the placeholder, then a thumbnail at 10% of the full size, with the image
        // cropped to a circle.
        Glide.with(this).load(headImg).placeholder(R.drawable.img_ib_common_head_default_logined).thumbnail(0.1f).bitmapTransform(new CropCircleTransformation(this)).into(avatarView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only drops the reference; the timer and the dialog are not touched here.
        if (null != loadingDialog) {
            loadingDialog = null;
        }
    }

    /**
     * The code button stays disabled until the timer's finish callback enables it again; the hint
     * shows that a code was sent.
     */
    private void startCountdown() {
        getCodeButton.setEnabled(false);
        countingDown = true;
        sendHintView.setVisibility(View.VISIBLE);
        countDownTimer.start();
    }

    /**
     * Next gets this activity as its click listener and starts disabled, and the send hint starts
     * hidden.
     */
    private void initViews() {
        findViewById(R.id.btn_next).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(MainApplication.loadString(R.string.phone_verify));
        phoneLayout = findViewById(R.id.ll_input_phone);
        verifyLayout = findViewById(R.id.ll_input_verify);
        phoneInput = (EditTextCheckable) findViewById(R.id.et_phone);
        verifyCodeInput = (EditTextCheckable) findViewById(R.id.et_verify_code);

        nextButton = (Button) findViewById(R.id.btn_next);
        phoneInput.setOnTextChangedListener(textChangedListener);
        verifyCodeInput.setOnTextChangedListener(textChangedListener);

        phoneInput.setOnFocusChangeListener(focusChangeListener);
        verifyCodeInput.setOnFocusChangeListener(focusChangeListener);

        getCodeButton = (Button) findViewById(R.id.btn_gen_vertify_code);
        getCodeButton.setOnClickListener(this);

        sendHintView = findViewById(R.id.tv_send_msg_hint);
        avatarView = (ImageView) findViewById(R.id.iv_head);
        sendHintView.setVisibility(View.GONE);
        nextButton.setEnabled(false);
    }

    /**
     * Swaps which layout is visible with slide animations and sets the label of Next for that
     * step.
     */
    private void updatePage() {
        Animation slideOutRight = AnimationUtils.loadAnimation(activity,
                R.anim.disappear_right);
        Animation slideOutLeft = AnimationUtils.loadAnimation(activity,
                R.anim.disappear_left);
        Animation slideInRight = AnimationUtils.loadAnimation(activity,
                R.anim.appear_right);
        Animation slideInLeft = AnimationUtils.loadAnimation(activity,
                R.anim.appear_left);
        if (CurrentPageType.LOGIN_INPUT_BIND_PHONE.equals(currentPage)) {
            verifyLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);

            verifyLayout.setAnimation(slideOutRight);
            phoneLayout.setAnimation(slideInLeft);
            nextButton.setText(MainApplication.loadString(R.string.activity_bind_phone_next));
            // An empty number focuses the field and disables Next, and exactly 11 characters
            // enable it; any other length leaves Next as it was.
            if (TextUtils.isEmpty(phoneInput.getText())) {
                phoneInput.requestFocus();
                nextButton.setEnabled(false);
            } else {
                if (phoneInput.length() == 11) {
                    nextButton.setEnabled(true);
                }
            }
        } else if (CurrentPageType.LOGIN_INPUT_VERIFY.equals(currentPage)) {
            verifyLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);

            phoneLayout.setAnimation(slideOutLeft);
            verifyLayout.setAnimation(slideInRight);
            nextButton.setText(MainApplication.loadString(R.string.activity_bind_phone_complete));
            // On the code page only focus is handled, so Next keeps whatever state it had.
            if (TextUtils.isEmpty(verifyCodeInput.getText().toString())) {
                verifyCodeInput.requestFocus();
            }
        }
    }

    /**
     * Next is enabled only for an exact length, 11 on the phone page or 6 on the code page, for
     * example 10 digits disables it; validity marks play no part.
     */
    private void updateNextButton() {
        if (CurrentPageType.LOGIN_INPUT_BIND_PHONE.equals(currentPage)) {
            if (phoneInput.length() == 11) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else {
            if (verifyCodeInput.length() == 6) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back behaviour: from the code page return to the phone page, otherwise close the
            // activity.
            case R.id.ll_toolbar_left:
                if (CurrentPageType.LOGIN_INPUT_VERIFY.equals(currentPage)) {
                    currentPage = CurrentPageType.LOGIN_INPUT_BIND_PHONE;
                    updatePage();
                } else {
                    if (!isFinishing()) {
                        finish();
                    }
                }
                break;
            case R.id.btn_gen_vertify_code:
                // Sends the same request as Next on the phone page, with the typed number and the
                // auth type of thirdUser.
                presenter.onBindStarted(phoneInput.getText().toString(), thirdUser.getAuthType());
                break;
            case R.id.btn_next:
                if (CurrentPageType.LOGIN_INPUT_VERIFY.equals(currentPage)) {
                    // The result comes back through onBound or the other callbacks.
                    presenter.bindThirdUser(thirdUser, phoneInput.getText().toString(), verifyCodeInput.getText().toString());
                } else {
                    // Next stays disabled until onBindFailed re-enables it, and the hint stays
                    // hidden until startCountdown shows it again.
                    nextButton.setEnabled(false);
                    sendHintView.setVisibility(View.GONE);
                    presenter.onBindStarted(phoneInput.getText().toString(), thirdUser.getAuthType());
                }
                break;
        }
    }

    /**
     * Every event passed here calls goBack, whatever its key or action.
     */
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        goBack();
        return true;
    }

    /**
     * Steps back from the code page to the phone page; only on the phone page does it close the
     * activity.
     */
    private void goBack() {
        if (CurrentPageType.LOGIN_INPUT_VERIFY.equals(currentPage)) {
            currentPage = CurrentPageType.LOGIN_INPUT_BIND_PHONE;
            updatePage();
        } else if (CurrentPageType.LOGIN_INPUT_BIND_PHONE.equals(currentPage)) {
            this.finish();
        }
    }

    @Override
    public String getTitleText() {
        // The title comes from a string resource.
        return MainApplication.loadString(R.string.event_cxyapp_p_global_bindPhone);
    }

}
