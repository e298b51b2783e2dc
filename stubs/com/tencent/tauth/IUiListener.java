package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ open SDK's answer listener (the SDK is not served; QQ sign-in needs
 * the QQ app and Tencent's server): a sign-in or a user-info call ends in one of these.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
