package com.yanzhenjie.recyclerview.swipe;

/**
 * Stand-in for recyclerview-swipe 1.0.x's open-menu handle (only 1.1.4, with another API, is
 * served): closes the menu whose item was clicked.
 */
public interface Closeable {
    void smoothCloseMenu();
}
