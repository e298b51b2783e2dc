package com.drarinor.applib.widget.thirdparty.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarinor.applib.widget.thirdparty.convenientbanner.holder.Holder;
import com.drarinor.applib.widget.thirdparty.convenientbanner.holder.HolderCreator;

import java.util.List;

/**
 * 广告轮播：ViewPager 加底部居中的页码圆点。可循环（最后一页后接第一页）和定时自动翻页。
 * 对外的页码（监听回调、Holder 的 position）都是数据中的位置。
 */
public class ConvenientBanner extends FrameLayout {

    /**
     * Page count of the looping pager; it starts near the middle so it can turn both ways.
     */
    private static final int LOOP_COUNT = 30000;

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private final BannerAdapter adapter = new BannerAdapter();
    private HolderCreator holderCreator;
    private List<?> items;
    private int[] indicatorIds;
    private boolean canLoop = true;
    private long interval;
    private boolean turning;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private final Runnable turnRunnable = new Runnable() {
        @Override
        public void run() {
            if (turning && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
                postDelayed(this, interval);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = margin;
        addView(indicatorLayout, indicatorParams);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(realPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(realPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * 设置数据和页面创建者；items 之后在外部增删时调用 {@link #notifyDataSetChanged()}
     */
    public ConvenientBanner setPages(HolderCreator holderCreator, List<?> items) {
        this.holderCreator = holderCreator;
        this.items = items;
        viewPager.setAdapter(adapter);
        moveToLoopStart(0);
        updateIndicator();
        return this;
    }

    /**
     * 页码圆点图片：[0] 未选中，[1] 选中
     */
    public ConvenientBanner setPageIndicator(int[] indicatorIds) {
        this.indicatorIds = indicatorIds;
        updateIndicator();
        return this;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void notifyDataSetChanged() {
        int current = realPosition(viewPager.getCurrentItem());
        adapter.notifyDataSetChanged();
        moveToLoopStart(current);
        updateIndicator();
    }

    /**
     * 是否循环；关闭时第一页之前、最后一页之后不能再翻
     */
    public void setCanLoop(boolean canLoop) {
        if (this.canLoop == canLoop) {
            return;
        }
        int current = realPosition(viewPager.getCurrentItem());
        this.canLoop = canLoop;
        adapter.notifyDataSetChanged();
        moveToLoopStart(current);
    }

    /**
     * 每隔 interval 毫秒翻到下一页
     */
    public void startTurning(long interval) {
        stopTurning();
        this.interval = interval;
        turning = true;
        postDelayed(turnRunnable, interval);
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTurning();
        super.onDetachedFromWindow();
    }

    private int realCount() {
        return items == null ? 0 : items.size();
    }

    private int realPosition(int position) {
        return realCount() == 0 ? 0 : position % realCount();
    }

    private void moveToLoopStart(int realPosition) {
        int count = realCount();
        if (count == 0) {
            return;
        }
        int start = canLoop && count > 1 ? LOOP_COUNT / 2 - (LOOP_COUNT / 2) % count : 0;
        viewPager.setCurrentItem(start + realPosition % count, false);
    }

    private void updateIndicator() {
        indicatorLayout.removeAllViews();
        if (indicatorIds == null || indicatorIds.length < 2) {
            return;
        }
        int selected = realPosition(viewPager.getCurrentItem());
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < realCount(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(gap, 0, gap, 0);
            dot.setImageResource(indicatorIds[i == selected ? 1 : 0]);
            indicatorLayout.addView(dot);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int count = realCount();
            return canLoop && count > 1 ? LOOP_COUNT : count;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            int real = realPosition(position);
            Object item = items.get(real);
            Holder holder = (Holder) holderCreator.createHolder();
            View view = holder.createView(getContext(), real, item);
            holder.bindView(getContext(), real, item);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt on every notifyDataSetChanged, as items may have changed.
            return POSITION_NONE;
        }
    }
}
