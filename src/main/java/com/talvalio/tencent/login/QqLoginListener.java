/*
 * Continues QQ login after authorization: it stores the token from the auth JSON, starts the
 * profile request, then tells the callback that authorization completed.
 */
package com.talvalio.tencent.login;

import org.json.JSONObject;

class QqLoginListener extends QqLogin.QqAuthListener {

    final QqLogin qqLogin;

    QqLoginListener(QqLogin qqLogin) {
        qqLogin.super();
        this.qqLogin = qqLogin;
    }

    @Override
    protected void onAuthJson(JSONObject jsonObject) {
        qqLogin.saveToken(jsonObject);
        qqLogin.loadUserInfo();
        qqLogin.callback.onAuthorized();
    }
}
