/*
 * Returns the push-service version string from an app string resource.
 */
package com.talvalio.common.config;

import com.talvalio.MainApplication;
import com.talvalio.R;

/**
 * 小米推送配置
 */
public class XiaomiConfig {

    public static String getPushVersion() {
        return MainApplication.loadString(R.string.xiaomi_push_version);
    }


}
