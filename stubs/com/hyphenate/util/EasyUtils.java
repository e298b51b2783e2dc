package com.hyphenate.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/** Stand-in for the Hyphenate IM SDK's EasyUtils: whether the app's current task holds a single activity. */
public class EasyUtils {
    public static boolean isSingleActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).numActivities == 1;
    }
}
