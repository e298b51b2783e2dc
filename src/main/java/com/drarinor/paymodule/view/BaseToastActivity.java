/*
 * Base activity with a helper that shows a short toast through ToastUtils, ignoring null or empty
 * text.
 */
package com.drarinor.paymodule.view;

import android.app.Activity;
import android.text.TextUtils;

import com.drarinor.applib.utils.ToastUtils;

/**
 * Description: 基类
 */
public class BaseToastActivity extends Activity {


    public void showToast(final String toastStr) {
        if (!TextUtils.isEmpty(toastStr)) {
            ToastUtils.showShort(this, toastStr);
        }
    }

}
