package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Umeng analytics (served as com.umeng.umsdk:common, but it reports to Umeng's remote
 * server). Nothing leaves the machine: each call is recorded, in order, in CALLS as
 * "onResume:<context class>", "onPause:..", "onPageStart:<page>", "onPageEnd:<page>",
 * "onKillProcess:..", "setDebugMode:<flag>", for a run or test to read.
 */
public class MobclickAgent {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Context context) {
        CALLS.add("onResume:" + context.getClass().getName());
    }

    public static void onPause(Context context) {
        CALLS.add("onPause:" + context.getClass().getName());
    }

    public static void onPageStart(String page) {
        CALLS.add("onPageStart:" + page);
    }

    public static void onPageEnd(String page) {
        CALLS.add("onPageEnd:" + page);
    }

    public static void onKillProcess(Context context) {
        CALLS.add("onKillProcess:" + context.getClass().getName());
    }

    public static void setDebugMode(boolean debug) {
        CALLS.add("setDebugMode:" + debug);
    }
}
