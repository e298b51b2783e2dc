package com.drarinor.applib.widget.thirdparty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：挂在目标 View 上的小圆角文字标记。目标的父布局不是 FrameLayout 时，会用一个 FrameLayout
 * 把目标包起来，角标按 {@link #setBadgeGravity(int)} 和边距叠在目标上。
 */
public class BadgeView extends TextView {

    private boolean hideOnNull;
    private int maxNumDisp = Integer.MAX_VALUE;
    private View targetView;

    public BadgeView(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setPadding(dpToPx(5), dpToPx(1), dpToPx(5), dpToPx(1));
        setBadgeBackground(9, Color.RED);
        setHideOnNull(true);
    }

    /**
     * 圆角背景
     *
     * @param radiusDp 圆角半径(dp)
     * @param color    背景色
     */
    public void setBadgeBackground(int radiusDp, int color) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dpToPx(radiusDp));
        background.setColor(color);
        setBackgroundDrawable(background);
    }

    /**
     * 为 true 时，文字为空则隐藏角标
     */
    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Called by the TextView constructor before the fields are set; hideOnNull is false then.
        setVisibility(hideOnNull && TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        super.setText(text, type);
    }

    /**
     * 数字超过上限时显示为“上限+”，例如上限 99 时 120 显示 "99+"
     */
    public void setMaxNumDisp(int maxNumDisp) {
        this.maxNumDisp = maxNumDisp;
    }

    public void setBadgeCount(int count) {
        setText(count > maxNumDisp ? maxNumDisp + "+" : String.valueOf(count));
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /**
     * 边距，单位 dp
     */
    public void setBadgeMargin(int leftDp, int topDp, int rightDp, int bottomDp) {
        setBadgePosition(dpToPx(leftDp), dpToPx(topDp), dpToPx(rightDp), dpToPx(bottomDp));
    }

    /**
     * 边距，单位 px
     */
    public void setBadgePosition(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(left, top, right, bottom);
        setLayoutParams(params);
    }

    public View getTargetView() {
        return targetView;
    }

    /**
     * 把角标挂到 target 上，先从原来的父布局移除
     */
    public void setTargetView(View target) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        targetView = target;
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            parent.addView(this);
            return;
        }
        // The wrapper takes the target's place and layout params; the target fills the wrapper.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
    }

    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
