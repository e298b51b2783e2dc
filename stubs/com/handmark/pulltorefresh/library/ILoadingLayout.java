package com.handmark.pulltorefresh.library;

/**
 * Stand-in for Android-PullToRefresh's loading-label setter (not served): the texts shown while
 * pulling, once pulled far enough, and while refreshing.
 */
public interface ILoadingLayout {
    void setPullLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);
}
