package com.talvalio.common.range;

/**
 * 广播 Action
 */
public interface BroadcastActions {
    /**
     * 刷新主页面
     */
    String MAIN_REFRESH_ACTION = "com.talvalio.ACTION_MAIN_REFRESH";
    /**
     * 刷新容器页面
     */
    String CONTAINER_REFRESH_ACTION = "com.talvalio.ACTION_CONTAINER_REFRESH";
    /**
     * 重新加载车辆
     */
    String RELOAD_CARS_ACTION = "com.talvalio.ACTION_RELOAD_CARS";
    //发送给帮助页面的action，用于改变webview状态
    String HELPER_WEBVIEW_STATE_ACTION = "com.talvalio.ACTION_CHANGE_HELPER_FRAGMENT_WEBVIEW_STATE";
}
