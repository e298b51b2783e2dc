package com.drarinor.applib.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.drarinor.applib.R;

/**
 * 加载中对话框：转圈和一行提示文字，点外部不关闭
 */
public class LoadingDialog extends Dialog {

    /**
     * @param message    提示文字，为空时显示默认的“加载中…”
     * @param cancelable 是否可按返回键取消
     */
    public LoadingDialog(Context context, CharSequence message, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.applib_dialog_loading);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((TextView) findViewById(R.id.tv_loading_message)).setText(
                TextUtils.isEmpty(message) ? context.getString(R.string.applib_loading) : message);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }
}
