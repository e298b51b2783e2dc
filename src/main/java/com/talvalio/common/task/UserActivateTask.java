/*
 * Brings the user session up to date. An unactivated device is activated through
 * AppApiClient.activateApp. An activated device auto-logs in unless forceRefresh is set, in which
 * case no request is made and the result is true. doInBackground returns either the call's result
 * or the exception it threw. onPostExecute sends a NormalException with code "4001" to
 * LoginActivity. Otherwise it calls onLogin when logged in, or AppManager.onLogout when logged out
 * while a context is still held, and then reports to the listener.
 */
package com.talvalio.common.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.MainApplication;
import com.talvalio.common.manager.AppInfoManager;
import com.talvalio.http.network.AppApiClient;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.common.manager.AppManager;

import java.lang.ref.WeakReference;

public class UserActivateTask extends AsyncTask<String, Integer, Object> {

    /**
     * Static and shared by every instance: true from class initialization and again from each
     * onPreExecute, false once onPostExecute runs.
     */
    public static boolean running = true;
    private boolean forceRefresh = false;
    private ActivateCallback listener;
    private WeakReference<Context> contextRef = null;

    public abstract static class ActivateCallback {

        public void onStart() {
        }

        public abstract void onResult(boolean success, String msg);

    }

    /**
     * A finishing activity ends construction early through handleFailure and leaves contextRef
     * null. No listener is set yet at that point, so only the token and login steps run.
     */
    public UserActivateTask(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    handleFailure("");
                    return;
                }
            }
            contextRef = new WeakReference<>(context);
        }
    }

    /**
     * Read in doInBackground, so it has to be set before execute.
     */
    public UserActivateTask setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        running = true;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object result = null;
        try {
            if (!UserManager.isActivated()) {//初次使用 激活设备
                AppInfoManager.init(MainApplication.getInstance());
                result = AppApiClient.activateApp(AppInfoManager.getAppInfo(), UserManager.getUser().getDeviceId());
            } else if (!forceRefresh) {//自动登录
                // Marks the auto-login path. onProgressUpdate then stores the token again and
                // calls onStart, which the other two paths never trigger.
                publishProgress(50);
                result = UserNetManager.autoLogin();
            } else {
                result = true;
            }
        } catch (Exception e) {//还可能是NormalException
            // Returning the exception instead of throwing lets onPostExecute read its message and
            // error code on the main thread.
            result = e;
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (values != null && values.length > 0 && values[0] == 50) {
            UserManager.setToken(UserManager.getToken(), UserManager.getLevel());
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        running = false;
        String msg = "";
        if (result instanceof Exception) {
            Exception exception = (Exception) result;
            msg = exception.getMessage();
            // 重新登陆
            if (exception instanceof NormalException && "4001".equals(((NormalException) exception).getErrCode())) {
                // Opens the login screen, naming MainActivity as the next activity, finishes the
                // calling activity and returns without a listener callback. Without a live
                // context, control falls through to the generic handling below.
                ToastUtils.makeShortToast(msg);
                if (contextRef != null) {
                    Context context = contextRef.get();
                    if (context != null) {
                        boolean isActivity = context instanceof Activity;
                        if (isActivity && ((Activity) context).isFinishing()) {
                            handleFailure("");
                            return;
                        }
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("nextAcitivtyName", MainActivity.class.getName());
                        context.startActivity(intent);
                        if (isActivity) {
                            ((Activity) context).finish();
                        }
                        return;
                    }
                }
            }
            // Other exceptions keep their message for the listener after the token is stored
            // again.
            UserManager.setToken(UserManager.getToken(), UserManager.getLevel());
        }
        if (UserManager.isLogined()) {
            UserManager.onLogin(false);
        } else if (contextRef != null && contextRef.get() != null) {
            AppManager.onLogout();
        }
        if (listener != null) {
            // Success means a non-empty token, not an error-free run. An auto-login that throws
            // while an old token is kept still reports true, along with the error message.
            listener.onResult(!TextUtils.isEmpty(UserManager.getToken()), msg);
        }
    }

    public UserActivateTask setListener(ActivateCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Mirrors the end of onPostExecute but never calls AppManager.onLogout.
     */
    private void handleFailure(String msg) {
        UserManager.setToken(UserManager.getToken(), UserManager.getLevel());
        if (UserManager.isLogined()) {
            UserManager.onLogin(false);
        }
        if (listener != null) {
            listener.onResult(!TextUtils.isEmpty(UserManager.getToken()), msg);
        }
    }
}
