package com.hyphenate;

/** Stand-in for the Hyphenate IM SDK's EMCallBack: the outcome of an asynchronous call such as login. */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
