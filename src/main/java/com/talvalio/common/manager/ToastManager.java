/*
 * Builds and shows custom toasts whose view is a coloured horizontal LinearLayout holding one
 * centred TextView. showToast rewrites the message with formatErrorMessage, builds the views on
 * first use, colours the background by Style and wraps the same layout in a new Toast. showError
 * substitutes a default text for an empty message and logs it before showing an ALERT.
 */
package com.talvalio.common.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ToastManager {

    public enum Style{
        MESSAGE,
        ALERT
    }

    private LinearLayout layout;
    private TextView messageView;
    private int alertBackgroundColor;
    private int messageBackgroundColor;
    private int textColor;

    public ToastManager() {
        // Background colours are read on every show, but the text colour is read only when the
        // TextView is first built.
        alertBackgroundColor = 0xffe51c23;
        messageBackgroundColor = 0xff03a9f4;
        textColor = 0xfaffffff;
    }

    /**
     * Needs a non-null message. It cuts the text after the first occurrence of each marker in list
     * order, swaps any connection-failure text for a fixed message, then deletes every null, even
     * inside words. Example: java.lang.RuntimeException: Connection refused becomes Connection
     * refused, then the fixed text.
     */
    public String formatErrorMessage(String message){
        List<String> errors = new ArrayList<>();
        errors.add("错误信息：");
        errors.add("java.lang.RuntimeException:");
        for(String error : errors){
            int index = message.indexOf(error);
            if(index >= 0){
                message = message.substring(index + error.length(), message.length()).trim();
            }
        }
        if(message.indexOf("Connection") >= 0 || message.indexOf("Socket is close") >= 0 || message.indexOf("ConnectException") >= 0){
            message = "连接服务器失败，请检查服务器是否正常运行";
        }
        if(message.indexOf("null") >= 0){
            message = message.replaceAll("\nnull", "").replaceAll("null", "");
        }
        return message;
    }

    public void showToast(Context context, String message, View.OnClickListener listener, Style style){
        if(TextUtils.isEmpty(message)){
            return;
        }
        message = formatErrorMessage(message);
        ensureViews(context);
        // A null style falls back to MESSAGE, so the switch always sets a background.
        if(style == null){
            style = Style.MESSAGE;
        }
        switch (style){
            case ALERT:
                layout.setBackgroundColor(alertBackgroundColor);
                break;
            case MESSAGE:
                layout.setBackgroundColor(messageBackgroundColor);
                break;
        }
        // The listener is never cleared, so one set by an earlier call stays on the shared layout
        // when a later call passes null.
        if(listener != null){
            layout.setOnClickListener(listener);
        }
        messageView.setText(message);
        // Each call makes a new Toast but reuses the single layout, so toasts shown close together
        // share the same TextView.
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.show();
    }

    public void showToast(Context context, String message, View.OnClickListener listener){
        showToast(context, message, listener, null);
    }

    public void showToast(Context context, String message){
        showToast(context, message, null, null);
    }

    /**
     * An empty message is replaced with a default text so the error still shows; showToast alone
     * would drop it.
     */
    public void showError(Context context, String message, View.OnClickListener listener){
        if(TextUtils.isEmpty(message)){
            message = "未知错误";
        }
        LogUtils.logInfo(message);
        showToast(context, message, listener, Style.ALERT);
    }

    public void showError(Context context, String message){
        if(TextUtils.isEmpty(message)){
            message = "未知错误";
        }
        LogUtils.logInfo(message);
        showToast(context, message, null, Style.ALERT);
    }

    /**
     * Views are built once, with the first call's context, and reused by every later call.
     */
    @SuppressLint("InlinedApi") private void ensureViews(Context context){
        if(layout == null){
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(
                    DisplayUtils.dpToPx(context, 16.0F),
                    DisplayUtils.dpToPx(context, 4.0F),
                    DisplayUtils.dpToPx(context, 16.0F),
                    DisplayUtils.dpToPx(context, 4.0F)
            );
        }
        if(messageView == null){
            messageView = new TextView(context);
            messageView.setTextColor(textColor);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
            messageView.setGravity(Gravity.CENTER);
            layout.addView(messageView);
        }


    }

    /**
     * Returns null until the first showToast call builds the views.
     */
    public View getLayout() {
        return layout;
    }

    public int getAlertBackgroundColor() {
        return alertBackgroundColor;
    }

    public void setAlertBackgroundColor(int alertBackgroundColor) {
        this.alertBackgroundColor = alertBackgroundColor;
    }

    public int getMessageBackgroundColor() {
        return messageBackgroundColor;
    }

    public void setMessageBackgroundColor(int messageBackgroundColor) {
        this.messageBackgroundColor = messageBackgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
