/*
 * Detects the soft keyboard by watching the height of the window's visible display frame on each
 * global layout pass. A drop of more than 200 px is reported as shown, and a rise of more than 200
 * px as hidden, each time with the size of the change. Callers use the static watch method, which
 * builds the watcher, registers the layout listener on the decor view and then attaches the
 * callback.
 */
package com.talvalio.ui.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityWatcher {

    public interface OnKeyboardListener {

        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);

    }

    /**
     * Zero means no measurement yet, so the first layout pass only records a baseline.
     */
    int lastHeight;

    private View rootView;
    private OnKeyboardListener listener;

    public KeyboardVisibilityWatcher(Activity activity) {
        rootView = ((activity.getWindow().getDecorView()));
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // visible display frame height
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int currentHeight = rect.height();
                // first measurement: only record the height
                if (lastHeight == 0) {
                    lastHeight = currentHeight;
                    return;
                }
                if (lastHeight == currentHeight) {
                    return;
                }
                // For example a change from 1800 to 1100 gives 700, which is over 200, so
                // onKeyboardShown(700) is called; changes of 200 or less return without updating
                // lastHeight, so they are measured against the old baseline.
                if (lastHeight - currentHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardShown(lastHeight - currentHeight);
                    }
                    lastHeight = currentHeight;
                    return;
                }
                if (currentHeight - lastHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardHidden(currentHeight - lastHeight);
                    }
                    lastHeight = currentHeight;
                    return;
                }
            }

        });

    }

    /**
     * Only watch calls this, after construction; until then, the null checks skip any callback.
     */
    private void setListener(OnKeyboardListener listener) {
        this.listener = listener;
    }

    public static void watch(Activity activity, OnKeyboardListener listener) {
        KeyboardVisibilityWatcher watcher = new KeyboardVisibilityWatcher(activity);
        watcher.setListener(listener);
    }

}
