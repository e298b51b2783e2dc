/*
 * Checked exception that carries a message and an error code string, which starts out empty. The
 * constructors can also take the code, a cause or both, and toString prints the runtime class's
 * simple name, the code and the message.
 */
package com.drarinor.applib.global;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class NormalException extends Exception {
    private static final long serialVersionUID = 1L;
    private String errCode = "";

    public NormalException(String message) {
        super(message);
    }

    public NormalException(String message, String errCode) {
        super(message);
        this.errCode = errCode;
    }

    public NormalException(String message, String errCode, Throwable cause) {
        super(message, cause);
        this.errCode = errCode;
    }

    public NormalException(String message, Throwable cause) {
        super(message, cause);
    }

    @NonNull
    public String getErrCode() {
        return errCode;
    }

    /**
     * Null or empty input is stored as an empty string, so a value set through this setter is
     * never null.
     */
    public void setErrCode(@Nullable String errCode) {
        if (TextUtils.isEmpty(errCode)) {
            this.errCode = "";
        } else {
            this.errCode = errCode;
        }
    }

    @Override
    public String toString() {
        // For code E1 and message Timeout this gives "NormalException ErrCode:E1, ErrMsg:Timeout";
        // a subclass prints its own simple name instead.
        return this.getClass().getSimpleName() +  " ErrCode:" + errCode + ", ErrMsg:" + getMessage();
    }
}
