package com.drarinor.applib.callback;

public interface OnFinishListener {
    void onFinish();
}
