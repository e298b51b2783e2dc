/*
 * Receives the QQ profile response and builds a ThirdUser from its nickname, its avatar and the
 * session's open id. It then runs WeixinAuthTask with that open id, and QqThirdUserCallback turns
 * the answer into a login callback.
 */
package com.talvalio.tencent.login;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.talvalio.common.task.WeixinAuthTask;
import com.talvalio.tencent.model.ThirdUser;

import org.json.JSONObject;

class QqUserInfoListener implements IUiListener {

    final QqLogin qqLogin;

    QqUserInfoListener(QqLogin qqLogin) {
        this.qqLogin = qqLogin;
    }

    @Override
    public void onError(UiError uiError) {
        if (qqLogin.callback != null) {
            qqLogin.callback.onLoginFailed("qq");
        }
    }

    @Override
    public void onComplete(Object object) {
        // A null response or a missing callback ends here, and no callback fires.
        if (object != null) {
            if (qqLogin.callback != null) {
                JSONObject response = (JSONObject) object;

                ThirdUser thirdUser = new ThirdUser();
                thirdUser.setAuthType("qq");
                thirdUser.setNikeName(response.optString(QqLogin.NICKNAME_KEY));
                thirdUser.setThirdId(qqLogin.tencent.getOpenId());
                thirdUser.setAvatar(response.optString(QqLogin.FIGURE_URL_KEY));


                QqThirdUserCallback callback = new QqThirdUserCallback(this, thirdUser);
                // The open id goes in with the "qq" type, so the lookup task that WechatLogin also
                // uses handles QQ accounts.
                WeixinAuthTask task = new WeixinAuthTask(qqLogin.tencent.getOpenId(), "qq", callback);
                task.execute();
            }
        }
    }

    @Override
    public void onCancel() {
        if (qqLogin.callback != null) {
            qqLogin.callback.onLoginCancelled("qq");
        }
    }
}
