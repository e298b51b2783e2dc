/*
 * Sets an account password using a phone verification code. verifyCode requests a SETTING_PASSWORD
 * code and reports the result through PasswordCallback. register runs RegisterTask, which sends
 * phone, code, ticket and password to the server. On success it fetches and saves the user before
 * reporting the password back. The password field is written on the background thread and read in
 * onPostExecute.
 */
package com.talvalio.tencent.login;

import android.os.AsyncTask;

import com.drarinor.applib.global.NormalException;
import com.talvalio.common.task.VerifyCodeTask;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.User;
import com.talvalio.model.manager.UserManager;
import com.talvalio.tencent.callback.PasswordCallback;

public class RegisterPresenter {
    private String password;
    PasswordCallback callback;

    public RegisterPresenter(PasswordCallback callback) {
        this.callback = callback;
    }

    public void verifyCode(String phone) {
        VerifyCodeTask task = new VerifyCodeTask(new VerifyCodeTask.VerifyCodeListener() {
            @Override
            public void onVerifyResult(boolean flag, String msg) {
                if (flag) {
                    callback.onVerifySucceeded();
                } else {
                    callback.onVerifyFailed(msg);
                }
            }
        }, UserNetManager.VerifyCodeType.SETTING_PASSWORD);

        task.execute(phone);

        // onVerifyRequested is sent after the task starts; the verify result comes later through
        // the listener.
        this.callback.onVerifyRequested();
    }

    public void register(String phone, String verifyCode, String ticket, String password) {
        RegisterTask task = new RegisterTask();
        // Parameter order matters: RegisterTask reads index 0 as phone, 1 as code, 2 as ticket and
        // 3 as password.
        task.execute(phone, verifyCode, ticket, password);
    }

    class RegisterTask extends AsyncTask<String, Void, Boolean> {
        private String errorMessage;

        @Override
        protected Boolean doInBackground(String... params) {
            return registerInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean executed) {
            onRegistered(executed);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            callback.onTaskStarted();
        }

        protected Boolean registerInBackground(String... strings) {
            // Stays false when the request throws NormalException, and errorMessage keeps that
            // exception's message for onRegistered.
            Boolean result = false;
            password = strings[3];

            try {
                result = UserNetManager.setPasswordByVerifyCode(strings[0], strings[1], strings[2], strings[3]);
            } catch (NormalException e) {
                errorMessage = e.getMessage();
            }

            // Only a successful password change loads the user with the new password and stores it
            // through UserManager.
            if (result) {
                User user = UserNetManager.getUserInfo(password);
                UserManager.saveUser(user);
            }
            return result;
        }

        protected void onRegistered(Boolean executed) {
            // Calls AsyncTask's default onPostExecute, then reports either the stored password or
            // the error message. A false result without an exception leaves the message null.
            super.onPostExecute(executed);
            if (executed) {
                callback.onPasswordSet(password);
            } else {
                callback.onPasswordError(errorMessage);
            }
        }
    }
}
