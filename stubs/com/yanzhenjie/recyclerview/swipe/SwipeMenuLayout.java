package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Part of the recyclerview-swipe stand-in: a row laid out as [left menu][content][right menu].
 * Swiping left by more than a threshold opens the right menu, swiping right opens the left one;
 * swiping while a menu is open, or smoothCloseMenu, closes it. Menus are hidden while closed.
 */
class SwipeMenuLayout extends LinearLayout implements Closeable {
    private final LinearLayout leftMenu;
    private final LinearLayout rightMenu;
    private final float threshold;
    private float downX;

    SwipeMenuLayout(Context context, View content) {
        super(context);
        setOrientation(HORIZONTAL);
        threshold = 24 * context.getResources().getDisplayMetrics().density;
        leftMenu = new LinearLayout(context);
        rightMenu = new LinearLayout(context);
        leftMenu.setVisibility(GONE);
        rightMenu.setVisibility(GONE);
        int height = content.getLayoutParams() == null ? LayoutParams.WRAP_CONTENT : content.getLayoutParams().height;
        addView(leftMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(content, new LayoutParams(0, height, 1f));
        addView(rightMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    void setMenus(SwipeMenuRecyclerView list, RecyclerView.ViewHolder holder, SwipeMenu left, SwipeMenu right) {
        addItems(leftMenu, left, list, holder, SwipeMenuRecyclerView.LEFT_DIRECTION);
        addItems(rightMenu, right, list, holder, SwipeMenuRecyclerView.RIGHT_DIRECTION);
    }

    private void addItems(LinearLayout menu, SwipeMenu items, final SwipeMenuRecyclerView list,
                          final RecyclerView.ViewHolder holder, final int direction) {
        for (int i = 0; i < items.items.size(); i++) {
            SwipeMenuItem item = items.items.get(i);
            TextView button = new TextView(item.context);
            button.setGravity(Gravity.CENTER);
            if (item.backgroundRes != 0) {
                button.setBackgroundResource(item.backgroundRes);
            }
            if (item.textRes != 0) {
                button.setText(item.textRes);
            }
            button.setTextColor(item.textColor);
            final int menuPosition = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.itemClickListener != null) {
                        list.itemClickListener.onItemClick(SwipeMenuLayout.this, holder.getAdapterPosition(),
                                menuPosition, direction);
                    }
                }
            });
            menu.addView(button, new LayoutParams(item.width, item.height));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > threshold) {
                if (leftMenu.getVisibility() == VISIBLE || rightMenu.getVisibility() == VISIBLE) {
                    smoothCloseMenu();
                } else {
                    LinearLayout menu = dx < 0 ? rightMenu : leftMenu;
                    menu.setVisibility(menu.getChildCount() > 0 ? VISIBLE : GONE);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void smoothCloseMenu() {
        leftMenu.setVisibility(GONE);
        rightMenu.setVisibility(GONE);
    }
}
