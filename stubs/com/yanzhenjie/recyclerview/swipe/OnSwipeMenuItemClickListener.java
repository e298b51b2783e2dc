package com.yanzhenjie.recyclerview.swipe;

/**
 * Stand-in for recyclerview-swipe 1.0.x's menu click listener (only 1.1.4, with another API, is
 * served): the row's adapter position, the item's index in its menu, and the menu's side
 * (SwipeMenuRecyclerView.LEFT_DIRECTION or RIGHT_DIRECTION).
 */
public interface OnSwipeMenuItemClickListener {
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}
