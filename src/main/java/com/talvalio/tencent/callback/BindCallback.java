/*
 * Callbacks a bind screen receives while BindPresenter checks a phone verification code and binds
 * a third-party account.
 */
package com.talvalio.tencent.callback;

import com.talvalio.model.User;

public interface BindCallback {
    void onBindStarted(String phone, String code);

    void onBindFailed(String msg);

    void onBindSucceeded();

    void onBindError(String message);

    void onBound(User user, String type);
}
