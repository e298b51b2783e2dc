package com.drarinor.applib.widget.thirdparty.contactlist;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * {@link ContactListViewImpl} 右侧的字母索引条：按住或滑过某个分组名，列表跳到该分组第一项，
 * 屏幕中央同时显示该分组名。软键盘弹出期间不显示。
 */
public class IndexScroller {

    public enum IndexShowMode {
        /**
         * 触摸列表时显示，松手 1.5 秒后隐藏（默认）
         */
        AUTO,
        /**
         * 一直显示
         */
        ALWAYS
    }

    private static final long HIDE_DELAY = 1500;

    private final ContactListViewImpl listView;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final RectF previewRect = new RectF();
    private IndexShowMode showMode = IndexShowMode.AUTO;
    private boolean shown;
    private boolean touching;
    private boolean keyboardShown;
    private int currentSection = -1;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            shown = false;
            listView.invalidate();
        }
    };

    IndexScroller(ContactListViewImpl listView) {
        this.listView = listView;
        density = listView.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setShowMode(IndexShowMode showMode) {
        this.showMode = showMode;
        listView.invalidate();
    }

    public void onSoftKeyboardShown() {
        keyboardShown = true;
        listView.invalidate();
    }

    public void onSoftKeyboardHidden() {
        keyboardShown = false;
        listView.invalidate();
    }

    private Object[] sections() {
        ContactListAdapter adapter = listView.getContactAdapter();
        return adapter == null ? null : adapter.getIndexer().getSections();
    }

    private boolean isVisible() {
        Object[] sections = sections();
        return !keyboardShown && sections != null && sections.length > 0
                && (showMode == IndexShowMode.ALWAYS || shown || touching);
    }

    void draw(Canvas canvas) {
        if (!isVisible()) {
            return;
        }
        Object[] sections = sections();
        float margin = 4 * density;
        barRect.set(listView.getWidth() - margin - 20 * density, margin,
                listView.getWidth() - margin, listView.getHeight() - margin);
        paint.setColor(Color.argb(touching ? 64 : 24, 0, 0, 0));
        canvas.drawRoundRect(barRect, 5 * density, 5 * density, paint);

        float itemHeight = barRect.height() / sections.length;
        paint.setColor(Color.rgb(102, 102, 102));
        paint.setTextSize(Math.min(itemHeight * 0.8f, 12 * density));
        for (int i = 0; i < sections.length; i++) {
            float baseline = barRect.top + itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), barRect.centerX(), baseline, paint);
        }

        if (touching && currentSection >= 0) {
            float half = 36 * density;
            previewRect.set(listView.getWidth() / 2f - half, listView.getHeight() / 2f - half,
                    listView.getWidth() / 2f + half, listView.getHeight() / 2f + half);
            paint.setColor(Color.argb(160, 0, 0, 0));
            canvas.drawRoundRect(previewRect, 8 * density, 8 * density, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(28 * density);
            canvas.drawText(String.valueOf(sections[currentSection]), previewRect.centerX(),
                    previewRect.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    /**
     * @return true 时事件由索引条处理，列表不再处理（只有从索引条上按下的手势）
     */
    boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isVisible() && barRect.contains(ev.getX(), ev.getY())) {
                    touching = true;
                    scrollToY(ev.getY());
                    return true;
                }
                listView.removeCallbacks(hideRunnable);
                shown = true;
                listView.invalidate();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    scrollToY(ev.getY());
                }
                return touching;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean consumed = touching;
                touching = false;
                currentSection = -1;
                listView.postDelayed(hideRunnable, HIDE_DELAY);
                listView.invalidate();
                return consumed;
            default:
                return touching;
        }
    }

    private void scrollToY(float y) {
        Object[] sections = sections();
        int section = (int) ((y - barRect.top) / (barRect.height() / sections.length));
        currentSection = Math.max(0, Math.min(section, sections.length - 1));
        int position = listView.getContactAdapter().getIndexer().getPositionForSection(currentSection);
        if (position >= 0) {
            listView.setSelection(position + listView.getHeaderViewsCount());
        }
        listView.invalidate();
    }
}
