/*
 * Callbacks for the Alipay, QQ and WeChat login flows. They report start, authorization, success
 * with a user, a new third-party user, a required binding, cancellation or failure.
 */
package com.talvalio.tencent.callback;

import com.talvalio.model.User;
import com.talvalio.tencent.model.ThirdUser;

public interface LoginCallback {
    void onAuthorized();

    void onLoginSuccess(User user, String type);

    void onLoginStart(String type);

    void onNewThirdUser(String authType, ThirdUser thrdUsr);

    void onLoginCancelled(String msgInfo);

    void onLoginFailed(String msgInfo);

    void onBindRequired(String userId, String authType);

    void onAuthRequestSent(Boolean sended);
}
