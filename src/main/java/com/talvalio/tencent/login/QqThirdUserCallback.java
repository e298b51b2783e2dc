/*
 * Maps the result of the account lookup for a QQ user onto LoginCallback. A loaded user is a
 * successful login, and a message means a new third-party user built from the QQ profile. An error
 * asks for binding, with the error text as the first argument.
 */
package com.talvalio.tencent.login;

import com.talvalio.common.task.WeixinAuthTask;
import com.talvalio.model.User;
import com.talvalio.tencent.model.ThirdUser;

class QqThirdUserCallback implements WeixinAuthTask.WeixinAuthCallback {

    final QqUserInfoListener userInfoListener;
    final ThirdUser thirdUser;

    QqThirdUserCallback(QqUserInfoListener userInfoListener, ThirdUser thirdUser) {
        this.userInfoListener = userInfoListener;
        this.thirdUser = thirdUser;
    }

    @Override
    public void onUserLoaded(User user) {
        userInfoListener.qqLogin.callback.onLoginSuccess(user, "qq");
    }

    @Override
    public void onMessage(String msg) {
        userInfoListener.qqLogin.callback.onNewThirdUser("qq", thirdUser);
    }

    @Override
    public void onError(String msg) {
        userInfoListener.qqLogin.callback.onBindRequired(msg, "qq");
    }
}
