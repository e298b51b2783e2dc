package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Umeng share's Alipay-share callback page (not served): Alipay opens it with the
 * answer to a share. No Umeng share waits here (shares report cancel at once), so the answer is
 * logged and the page closes.
 */
public class EntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("EntryActivity", "Alipay share answer " + getIntent());
        finish();
    }
}
