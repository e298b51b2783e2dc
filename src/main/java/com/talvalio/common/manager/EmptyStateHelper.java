package com.talvalio.common.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarinor.applib.dialog.TipManager;

import java.util.WeakHashMap;

/**
 * Empty-state views shown over a container, and swapping a view for a temporary stand-in (such as
 * a spinner) in the same place.
 */
public class EmptyStateHelper {

    /** stand-in view -> the view it hides */
    private static final WeakHashMap<View, View> REPLACED = new WeakHashMap<>();

    /**
     * Puts replacement where target is, with target's layout parameters, and hides target until
     * {@link #removeView} takes the replacement out again. Returns replacement.
     */
    public static View replaceView(View target, View replacement) {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (replacement.getParent() instanceof ViewGroup) {
            removeView((ViewGroup) replacement.getParent(), replacement);
        }
        parent.addView(replacement, parent.indexOfChild(target), target.getLayoutParams());
        target.setVisibility(View.GONE);
        REPLACED.put(replacement, target);
        return replacement;
    }

    /**
     * Removes view from parent and shows the view it stood in for.
     */
    public static void removeView(ViewGroup parent, View view) {
        if (parent != null) {
            parent.removeView(view);
        }
        View hidden = REPLACED.remove(view);
        if (hidden != null) {
            hidden.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Covers container with an empty state; a tap closes it and calls listener, so the caller can
     * load again. Returns the empty view.
     */
    public static View show(Activity activity, View container, int backgroundColorRes, String message,
                            String subMessage, String buttonText, TipManager.OnCloseListener listener) {
        View emptyView = createEmptyView(activity, 0, message, subMessage, buttonText, listener);
        emptyView.setBackgroundResource(backgroundColorRes);
        return TipManager.attachView(container, emptyView);
    }

    public static void hide(ViewGroup container) {
        TipManager.clearTip(container);
    }

    /**
     * Shows an empty state over the page content, offsetY pixels below its top (under a title
     * bar). Returns the empty view.
     */
    public static View showEmptyView(Activity activity, int offsetY, int iconRes, String message,
                                     String subMessage, String buttonText, TipManager.OnCloseListener listener) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View emptyView = createEmptyView(activity, iconRes, message, subMessage, buttonText, listener);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = offsetY;
        content.addView(emptyView, params);
        return emptyView;
    }

    private static View createEmptyView(Activity activity, int iconRes, String message, String subMessage,
                                        String buttonText, final TipManager.OnCloseListener listener) {
        final LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        if (iconRes != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(iconRes);
            layout.addView(icon);
        }
        for (String text : new String[]{message, subMessage}) {
            if (!TextUtils.isEmpty(text)) {
                TextView textView = new TextView(activity);
                textView.setText(text);
                textView.setGravity(Gravity.CENTER);
                layout.addView(textView);
            }
        }
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layout.getParent() instanceof ViewGroup) {
                    ((ViewGroup) layout.getParent()).removeView(layout);
                }
                if (listener != null) {
                    listener.onClose();
                }
            }
        };
        if (!TextUtils.isEmpty(buttonText)) {
            Button button = new Button(activity);
            button.setText(buttonText);
            button.setOnClickListener(close);
            layout.addView(button);
        } else {
            layout.setOnClickListener(close);
        }
        return layout;
    }
}
