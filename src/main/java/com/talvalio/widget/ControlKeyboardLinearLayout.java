package com.talvalio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 监听软键盘显示/隐藏的LinearLayout。窗口为adjustResize时，键盘弹出会使布局高度变小，
 * 高度比出现过的最大高度少四分之一以上即视为键盘显示。
 */
public class ControlKeyboardLinearLayout extends LinearLayout {
    private OnMeasureCallback onMeasureCallback;
    private int maxHeight;
    private boolean keyboardShown;

    public ControlKeyboardLinearLayout(Context context) {
        super(context);
    }

    public ControlKeyboardLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMeasureCallback(OnMeasureCallback callback) {
        this.onMeasureCallback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        maxHeight = Math.max(maxHeight, height);
        boolean shown = height < maxHeight * 3 / 4;
        // Only changes are reported, so repeated layout passes do not call back again.
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (onMeasureCallback != null) {
                onMeasureCallback.onKeyboardChanged(shown);
            }
        }
    }

    public interface OnMeasureCallback {
        void onKeyboardChanged(boolean keyboardShown);
    }
}
