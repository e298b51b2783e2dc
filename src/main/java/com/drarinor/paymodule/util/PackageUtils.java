/*
 * Checks whether an app is installed by asking the PackageManager for its package info, and lists
 * the package identifiers of several apps.
 */
package com.drarinor.paymodule.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public interface PackageNames {
        String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
        String WECHAT_PACKAGE = "com.tencent.mm";
        String WEIBO_PACKAGE = "com.sina.weibo";
        String TENCENT_WBLOG_PACKAGE = "com.tencent.WBlog";
        String QQ_PACKAGE = "com.tencent.mobileqq";
    }
}
