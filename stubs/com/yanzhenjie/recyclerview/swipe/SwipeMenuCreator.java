package com.yanzhenjie.recyclerview.swipe;

/**
 * Stand-in for recyclerview-swipe 1.0.x's menu builder (only 1.1.4, with another API, is served):
 * fills a row's left and right menus for its view type.
 */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
