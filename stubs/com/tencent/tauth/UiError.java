package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ open SDK's error answer (not served; QQ sign-in needs the QQ app and
 * Tencent's server): the code and message a failed call hands to IUiListener.onError.
 */
public class UiError {
    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
