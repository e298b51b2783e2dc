package com.drarinor.applib.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drarinor.applib.R;

/**
 * 带消息和确定/取消两个按钮的对话框，点击任一按钮先关闭对话框再回调
 */
public class CommonDialog extends Dialog {

    public interface OnButtonClickListener {
        void onPositiveClick(View view);

        void onNegativeClick(View view);
    }

    protected CommonDialog(Context context, CharSequence message, CharSequence positiveText,
                           CharSequence negativeText, final OnButtonClickListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.applib_dialog_common);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(message);

        TextView positive = (TextView) findViewById(R.id.btn_dialog_positive);
        positive.setText(positiveText);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onPositiveClick(v);
            }
        });
        TextView negative = (TextView) findViewById(R.id.btn_dialog_negative);
        negative.setText(negativeText);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onNegativeClick(v);
            }
        });
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence message;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected OnButtonClickListener listener;

        public Builder(Context context) {
            this.context = context;
            positiveText = context.getString(R.string.applib_dialog_confirm);
            negativeText = context.getString(R.string.applib_dialog_cancel);
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getString(messageId));
        }

        public Builder setPositiveButton(int textId) {
            positiveText = context.getString(textId);
            return this;
        }

        public Builder setNegativeButton(int textId) {
            negativeText = context.getString(textId);
            return this;
        }

        public Builder setOnButtonClickListener(OnButtonClickListener listener) {
            this.listener = listener;
            return this;
        }

        public CommonDialog create() {
            return new CommonDialog(context, message, positiveText, negativeText, listener);
        }
    }
}
