package com.talvalio.widget.pay;

import android.app.Activity;
import android.view.View;

import com.talvalio.R;

/**
 * Helper of the order pages (order list and H5 order detail): folds the page's expandable
 * "more" rows (R.id.ll_more) on init and unfolds or folds them again when the user taps more,
 * while the page is resumed. The id names whose orders the page shows (device or account).
 */
public class PayWebHelper {

    private final Activity activity;
    private boolean resumed;

    public PayWebHelper(String requestId, Activity activity) {
        this.activity = activity;
    }

    public void init() {
        View more = activity.findViewById(R.id.ll_more);
        if (more != null) {
            more.setVisibility(View.GONE);
        }
    }

    public void showMore() {
        View more = activity.findViewById(R.id.ll_more);
        if (resumed && more != null) {
            more.setVisibility(more.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }
}
