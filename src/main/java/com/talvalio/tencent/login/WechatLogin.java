/*
 * Runs WeChat login. login() checks that WeChat is installed, subscribes to the event bus and
 * sends a SendAuth request with the userinfo scope. The reply arrives as an App_WechatLoginBack
 * event, which unsubscribes this object. If the request was sent, WeChatLoginTask exchanges the
 * returned code for a token, csrf key and open id. WeixinAuthTask then looks up the account: a
 * loaded user means success, a JSON message becomes a new ThirdUser, and an error asks for
 * binding. The requested flag links the two halves, and every callback passes EMPTY_TEXT as the
 * login type.
 */
package com.talvalio.tencent.login;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talvalio.common.task.WeChatLoginTask;
import com.talvalio.common.task.WeixinAuthTask;
import com.talvalio.model.User;
import com.talvalio.tencent.callback.LoginCallback;
import com.talvalio.tencent.model.ThirdUser;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WechatLogin {

    public static final String SCOPE_USERINFO = "snsapi_userinfo";

    public final String ERROR_CODE_KEY = "errcode";
    public final String OPEN_ID_KEY = "openid";
    public final String HEAD_IMG_KEY = "headimgurl";
    public final String UNION_ID_KEY = "unionid";
    public final String NICK_NAME_KEY = "nickname";

    public static final String EMPTY_TEXT = "";
    /**
     * Set from the result of sendReq; a reply event is processed only when the request was
     * actually sent.
     */
    public boolean requested = false;

    public LoginCallback callback;
    ThirdUser thirdUser;

    public WechatLogin(LoginCallback callback) {
        this.callback = callback;
    }

    public void login(Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, EMPTY_TEXT);

        // Without WeChat installed, the user sees a toast and no callback fires.
        if (!api.isWXAppInstalled()) {
            ToastUtils.showShort((Context) activity, "您还没打开微信或是没安装");
            return;
        }

        // Registering before sending the request means the reply event cannot be missed;
        // handleMessage unregisters on the login-back event.
        EventUtils.register(this);

        callback.onLoginStart(EMPTY_TEXT);
        api.registerApp(EMPTY_TEXT);

        SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE_USERINFO;
        req.state = EMPTY_TEXT;
        Boolean success = api.sendReq(req);

        if (callback != null) {
            callback.onAuthRequestSent(success);
        }

        requested = success;
    }

    /**
     * Delivered on the main thread. It wraps the event in a Message so handleMessage can treat a
     * null payload as an empty Event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(Event event) {
        Message message = new Message();
        message.obj = event;
        handleMessage(message);
    }

    private void handleMessage(Message msg) {
        Event event = null;
        if (msg.obj == null) {
            event = new Event();
        } else {
            event = (Event) msg.obj;
        }

        // Other event ids are ignored, and the subscription stays active.
        if ("App_WechatLoginBack".equals(event.getEventId())) {
            EventUtils.unregister(this);
            if (requested) {
                // The reply is read from the event data under "resp", and a non-zero errCode is
                // treated as a cancellation.
                SendAuth.Resp resp = (SendAuth.Resp) event.getData().get("resp");
                String code = resp.code;
                if (resp.errCode != 0) {
                    callback.onLoginCancelled(EMPTY_TEXT);
                } else {
                    // A zero errCode with an empty code is also treated as a cancellation.
                    if (!TextUtils.isEmpty(code)) {
                        callback.onAuthorized();

                        // The code is exchanged for a token, csrf key and open id, which feed the
                        // account lookup.
                        WeChatLoginTask task = new WeChatLoginTask(code, new WeChatLoginTask.WeChatLoginListener() {
                            @Override
                            public void onLoginSucceeded(String token, String csrfKey, String openId) {
                                WeixinAuthTask weixinAuthTask = new WeixinAuthTask(openId, EMPTY_TEXT, new WeixinAuthTask.WeixinAuthCallback() {
                                    @Override
                                    public void onUserLoaded(User user) {
                                        callback.onLoginSuccess(user, EMPTY_TEXT);
                                    }

                                    @Override
                                    public void onMessage(String result) {
                                        // Starts true, so a JSONException leaves it set and a
                                        // failure is reported; the ThirdUser is kept in the field.
                                        boolean abnormal = true;
                                        try {
                                            final JSONObject jsonObject = new JSONObject(result);
                                            thirdUser = new ThirdUser();
                                            // The union id, not the open id, becomes the
                                            // third-party id.
                                            thirdUser.setThirdId(jsonObject.optString(UNION_ID_KEY));
                                            thirdUser.setAvatar(jsonObject.optString(HEAD_IMG_KEY));
                                            thirdUser.setNikeName(jsonObject.optString(NICK_NAME_KEY));
                                            thirdUser.setAuthType(EMPTY_TEXT);
                                            abnormal = false;
                                        } catch (JSONException e) {
                                            // an unparsable response is reported as a failed login below
                                        }

                                        if (abnormal) {
                                            callback.onLoginFailed(EMPTY_TEXT);
                                        } else {
                                        callback.onNewThirdUser(EMPTY_TEXT, thirdUser);
                                        }
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        // The error message is passed as the first argument of
                                        // onBindRequired.
                                        callback.onBindRequired(msg, EMPTY_TEXT);
                                    }
                                });

                                // The token and csrf key are passed as task parameters in that
                                // order, while the open id goes to the constructor.
                                weixinAuthTask.execute(token, csrfKey);
                            }

                            @Override
                            public void onLoginFailed() {
                                callback.onLoginFailed(EMPTY_TEXT);
                            }
                        });

                        task.execute();
                    } else {
                        callback.onLoginCancelled(EMPTY_TEXT);
                    }
                }
            }
        }
    }
}
