package com.talvalio.util;

import android.view.View;
import android.widget.ScrollView;

/**
 * Picks one of the two footers of a form page once it is laid out: footerOne (pinned to the bottom)
 * while the form fits on screen, otherwise footerTwo (after the form content).
 */
public class FooterUtil {

    public static void adjustFooters(View root, final ScrollView scrollView, final View footerOne, final View footerTwo) {
        root.post(new Runnable() {
            @Override
            public void run() {
                int contentHeight = scrollView.getChildCount() == 0 ? 0 : scrollView.getChildAt(0).getHeight();
                if (footerTwo.getVisibility() == View.VISIBLE) {
                    contentHeight -= footerTwo.getHeight();
                }
                boolean fits = contentHeight <= scrollView.getHeight();
                footerOne.setVisibility(fits ? View.VISIBLE : View.GONE);
                footerTwo.setVisibility(fits ? View.GONE : View.VISIBLE);
            }
        });
    }
}
