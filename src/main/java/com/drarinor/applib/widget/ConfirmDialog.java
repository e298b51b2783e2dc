package com.drarinor.applib.widget;

import android.content.Context;
import android.view.View;

/**
 * 确认对话框：在 {@link CommonDialog} 之上加了 {@link ConfirmListener} 形式的回调
 */
public class ConfirmDialog extends CommonDialog {

    public interface ConfirmListener {
        void onClickConfirm(View view);

        void onClickCancel(View view);
    }

    private ConfirmDialog(Builder builder) {
        super(builder.context, builder.message, builder.positiveText, builder.negativeText, builder.listener);
    }

    /**
     * Setters return this Builder so that a chain can end in {@link #create()} giving a
     * ConfirmDialog.
     */
    public static class Builder extends CommonDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setMessage(CharSequence message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public Builder setMessage(int messageId) {
            super.setMessage(messageId);
            return this;
        }

        public Builder setPositiveText(int textId) {
            setPositiveButton(textId);
            return this;
        }

        public Builder setNegativeText(int textId) {
            setNegativeButton(textId);
            return this;
        }

        @Override
        public Builder setOnButtonClickListener(OnButtonClickListener listener) {
            super.setOnButtonClickListener(listener);
            return this;
        }

        /**
         * The confirm button calls onClickConfirm, the cancel button onClickCancel.
         */
        public Builder setListener(final ConfirmListener confirmListener) {
            return setOnButtonClickListener(confirmListener == null ? null : new OnButtonClickListener() {
                @Override
                public void onPositiveClick(View view) {
                    confirmListener.onClickConfirm(view);
                }

                @Override
                public void onNegativeClick(View view) {
                    confirmListener.onClickCancel(view);
                }
            });
        }

        @Override
        public ConfirmDialog create() {
            return new ConfirmDialog(this);
        }
    }
}
