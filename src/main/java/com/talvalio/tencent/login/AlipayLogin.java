/*
 * Runs Alipay authorization and the app's third-party login off the main thread, then reports the
 * outcome to a LoginCallback. login() reports the start, and an AsyncTask fetches signed auth info
 * from the server. The task runs the Alipay AuthTask, reads the user id and auth code from its
 * result, and exchanges them for a ThirdLoginResult. onPostExecute turns that value into a
 * success, a new-third-user prompt or a failure.
 */
package com.talvalio.tencent.login;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.tencent.callback.LoginCallback;

import java.util.Map;

public class AlipayLogin {

    /**
     * The callback is also passed to AuthTask as its Activity, so it must be an Activity that
     * implements LoginCallback.
     */
    private LoginCallback callback;

    public AlipayLogin(LoginCallback callback) {
        this.callback = callback;
    }

    public void login() {
        if (this.callback != null) {
            this.callback.onLoginStart("alipay");
        }

        // The server call and AuthTask block, so they run in doInBackground. The result Object is
        // a ThirdLoginResult, an exception or null, and onPostExecute tells them apart by type.
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                return loadAuthInBackground(params);
            }

            protected Object loadAuthInBackground(Void... strings) {
                Object result;
                try {
                    String authInfo = UserNetManager.getAlipaySignInfo();
                    // An empty sign string yields a NormalException as the result, which
                    // onPostExecute reports as a failure.
                    if (TextUtils.isEmpty(authInfo)) {
                        result = new NormalException("");
                    } else {
                        AuthTask authTask = new AuthTask((Activity) AlipayLogin.this.callback);
                        Map<String, String> authResult = authTask.authV2(authInfo, false);
                        LogUtils.logInfoTagged("--->", authResult + "");
                        // Stays null unless every check below passes, so any other status or
                        // result code ends in onLoginFailed.
                        result = null;
                        if (authResult != null && authResult.size() > 0) {
                            String resultStatus = authResult.get("resultStatus");
                            // 9000代表支付宝端授权成功
                            if ("9000".equals(resultStatus)) {

                                // The result value is a query-style string, and result_code,
                                // auth_code and user_id are read from it as parameters.
                                String resultStr = FormatUtils.toSafeString(authResult.get("result"));
                                String result_code = FormatUtils.queryParam(resultStr, "result_code");//"200"代表授权确认成功
                                if ("200".equals(result_code)) {
                                    String auth_code = FormatUtils.queryParam(resultStr, "auth_code");
                                    String user_id = FormatUtils.queryParam(resultStr, "user_id");
                                    result = UserNetManager.loginByThirdPartyResult(user_id, auth_code, "alipay");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logErrorThrowable(e.getMessage(), e);
                    // Exceptions are returned rather than thrown, so the failure reaches the main
                    // thread as a value that is not a ThirdLoginResult.
                    result = e;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null && (result instanceof UserNetManager.ThirdLoginResult)) {
                    UserNetManager.ThirdLoginResult thirdLoginResult = (UserNetManager.ThirdLoginResult) result;
                    // On "1" the user passed on is whatever UserManager currently holds. On "0"
                    // with a thirdUser, the caller must handle a new third-party user, and any
                    // other value falls through to failure.
                    if ("1".equals(thirdLoginResult.result)) {
                        callback.onLoginSuccess(UserManager.getUser(), "alipay");
                        return;
                    } else if ("0".equals(thirdLoginResult.result) && (thirdLoginResult.thirdUser != null)) {
                        callback.onNewThirdUser("alipay", thirdLoginResult.thirdUser);
                        return;
                    }
                }

                // Reached for null results, exceptions, NormalException and any unrecognised
                // ThirdLoginResult.
                callback.onLoginFailed("alipay");
            }
        }.execute();
    }
}
