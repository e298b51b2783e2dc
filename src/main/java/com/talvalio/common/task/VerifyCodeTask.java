package com.talvalio.common.task;

import android.os.AsyncTask;

import com.talvalio.http.network.UserNetManager;

/**
 * Asks the server to send an SMS verify code (verifyCode.getSmsVerifyCode). params: phone number,
 * and for binding the bind type.
 */
public class VerifyCodeTask extends AsyncTask<String, Void, Boolean> {

    public interface VerifyCodeListener {
        void onVerifyResult(boolean flag, String msg);
    }

    private final VerifyCodeListener listener;
    private final UserNetManager.VerifyCodeType type;
    private String message = "";

    public VerifyCodeTask(VerifyCodeListener listener, UserNetManager.VerifyCodeType type) {
        this.listener = listener;
        this.type = type;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            return UserNetManager.sendVerifyCode(null, params[0], type, params.length > 1 ? params[1] : "");
        } catch (Exception e) {
            message = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        if (listener != null) {
            listener.onVerifyResult(sent, message);
        }
    }
}
