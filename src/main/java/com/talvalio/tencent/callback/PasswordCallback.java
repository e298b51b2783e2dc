/*
 * Callbacks RegisterPresenter reports to while it requests a verification code and sets a
 * password.
 */
package com.talvalio.tencent.callback;

public interface PasswordCallback {
    void onTaskStarted();

    void onPasswordSet(String pwd);

    void onPasswordError(String msg);

    void onVerifyFailed(String msg);

    void onVerifySucceeded();

    void onVerifyRequested();
}
