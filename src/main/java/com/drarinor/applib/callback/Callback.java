package com.drarinor.applib.callback;

import android.support.annotation.Nullable;

/**
 * Receives the result of an asynchronous lookup; data is null when nothing was found.
 */
public interface Callback<T> {
    void onResult(@Nullable T data);
}
