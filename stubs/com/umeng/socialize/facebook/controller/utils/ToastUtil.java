package com.umeng.socialize.facebook.controller.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the toast helper of Umeng share's Facebook module (not served): a short toast.
 */
public class ToastUtil {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
