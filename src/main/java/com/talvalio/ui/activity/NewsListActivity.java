package com.talvalio.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry of a news push: the news list is gone, so the pushed message ("msgId", "isPush") opens in
 * the message detail page.
 */
public class NewsListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        intent.setClass(this, MessageDetailPageActivity.class);
        startActivity(intent);
        finish();
    }
}
