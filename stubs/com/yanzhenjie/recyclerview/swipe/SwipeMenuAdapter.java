package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for recyclerview-swipe 1.0.x's adapter (only 1.1.4, with another API, is served). The
 * subclass makes the row's content view and its view holder; when the list is a
 * SwipeMenuRecyclerView whose menu creator gives the row menu items, the content is wrapped in a
 * swipeable row (SwipeMenuLayout) and the holder is made on that row.
 */
public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View content = onCreateContentView(parent, viewType);
        if (!(parent instanceof SwipeMenuRecyclerView) || ((SwipeMenuRecyclerView) parent).menuCreator == null) {
            return onCompatCreateViewHolder(content, viewType);
        }
        SwipeMenuRecyclerView list = (SwipeMenuRecyclerView) parent;
        SwipeMenu left = new SwipeMenu();
        SwipeMenu right = new SwipeMenu();
        list.menuCreator.onCreateMenu(left, right, viewType);
        if (left.items.isEmpty() && right.items.isEmpty()) {
            return onCompatCreateViewHolder(content, viewType);
        }
        SwipeMenuLayout row = new SwipeMenuLayout(parent.getContext(), content);
        VH holder = onCompatCreateViewHolder(row, viewType);
        row.setMenus(list, holder, left, right);
        return holder;
    }
}
