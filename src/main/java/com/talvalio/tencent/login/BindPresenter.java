/*
 * Drives phone binding for a BindCallback screen. onBindStarted checks an SMS verification code
 * with a VerifyCodeTask of type BIND_PHONE. bindThirdUser runs ThirdPartyLoginTask with the
 * third-party user, phone and code. Each task's result is forwarded to the matching callback
 * method.
 */
package com.talvalio.tencent.login;

import com.talvalio.base.BaseActivity;
import com.talvalio.common.task.ThirdPartyLoginTask;
import com.talvalio.common.task.VerifyCodeTask;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.User;
import com.talvalio.tencent.callback.BindCallback;
import com.talvalio.tencent.model.ThirdUser;

public class BindPresenter {

    BindCallback callback;

    public BindPresenter(BindCallback callback) {
        this.callback = callback;
    }

    /**
     * Notifies the callback first and then starts the check; onBindSucceeded or onBindFailed
     * arrives later from the task listener.
     */
    public void onBindStarted(String phone, String code) {
        this.callback.onBindStarted(phone, code);

        VerifyCodeTask task = new VerifyCodeTask(new VerifyCodeTask.VerifyCodeListener() {
            @Override
            public void onVerifyResult(boolean flag, String msg) {
                if (flag) {
                    callback.onBindSucceeded();
                } else {
                    callback.onBindFailed(msg);
                }
            }
        }, UserNetManager.VerifyCodeType.BIND_PHONE);

        task.execute(phone, code);

    }

    public void bindThirdUser(ThirdUser thirdUser, String phone, String code) {
        // The callback is cast to BaseActivity, so it must be a BaseActivity that implements
        // BindCallback. Success maps to onBound and errors map to onBindError.
        ThirdPartyLoginTask thirdPartyLoginTask = new ThirdPartyLoginTask((BaseActivity) this.callback, thirdUser, new ThirdPartyLoginTask.LoginCallback() {
            @Override
            public void onLoginSuccess(User user, String type) {
                callback.onBound(user, type);
            }

            @Override
            public void onLoginError(String msg) {
                callback.onBindError(msg);
            }
        });

        thirdPartyLoginTask.execute(phone, code);
    }
}
