package com.talvalio.base;

/**
 * 可刷新的页面，主页标签再次点击时刷新
 */
public interface Refreshable {
    void refresh();
}
