package com.drarinor.applib.dialog;

import android.view.View;
import android.view.ViewGroup;

import com.drarinor.applib.R;

/**
 * Shows tip views (loading, empty and mask layers) on top of a container and removes them again.
 */
public class TipManager {

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Moves tipView from wherever it is into parent, filling it and drawn above the views already
     * there. With a null parent the tip is only removed. Returns tipView, or null when tipView is
     * null or parent is not a ViewGroup.
     */
    public static View attachView(View parent, View tipView) {
        if (tipView == null) {
            return null;
        }
        if (tipView.getParent() instanceof ViewGroup) {
            ((ViewGroup) tipView.getParent()).removeView(tipView);
        }
        if (parent == null) {
            return tipView;
        }
        if (!(parent instanceof ViewGroup)) {
            return null;
        }
        tipView.setTag(R.id.applib_tip_view, Boolean.TRUE);
        ((ViewGroup) parent).addView(tipView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return tipView;
    }

    /**
     * Removes every tip view attached to parent by attachView; its other children stay.
     */
    public static void clearTip(ViewGroup parent) {
        if (parent == null) {
            return;
        }
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            if (parent.getChildAt(i).getTag(R.id.applib_tip_view) != null) {
                parent.removeViewAt(i);
            }
        }
    }
}
