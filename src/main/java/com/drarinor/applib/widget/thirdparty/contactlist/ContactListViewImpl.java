package com.drarinor.applib.widget.thirdparty.contactlist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 带字母索引条的列表，配合 {@link ContactListAdapter} 使用。
 * {@link #setFastScrollEnabled(boolean)} 打开的是 {@link IndexScroller}，不是系统的快速滚动条。
 */
public class ContactListViewImpl extends ListView {

    // No initializer: the ListView constructor may already have set it through setFastScrollEnabled.
    private IndexScroller scroller;
    private ContactListAdapter contactAdapter;

    public ContactListViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexScroller getScroller() {
        return scroller;
    }

    ContactListAdapter getContactAdapter() {
        return contactAdapter;
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        if (!enabled) {
            scroller = null;
        } else if (scroller == null) {
            scroller = new IndexScroller(this);
        }
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        contactAdapter = adapter instanceof ContactListAdapter ? (ContactListAdapter) adapter : null;
        super.setAdapter(adapter);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (scroller != null) {
            scroller.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scroller != null && scroller.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
