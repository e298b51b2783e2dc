package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Umeng share's entry point (not served; sharing needs the WeChat/QQ/Alipay apps and
 * Umeng's server). A share here reports cancel at once, so no share ever waits for an activity
 * result: a result handed in is only logged.
 */
public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UMShareAPI", "no share waits for result " + requestCode + "/" + resultCode);
    }
}
