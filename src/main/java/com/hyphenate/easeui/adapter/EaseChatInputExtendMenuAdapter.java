/*
 * Serves a list of ready-made views as ViewPager pages; the key object for each page is the view
 * itself, which is added to the container when the page is created and removed when it is
 * destroyed.
 */
package com.hyphenate.easeui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class EaseChatInputExtendMenuAdapter extends PagerAdapter {
	private List<View> viewList;

	public EaseChatInputExtendMenuAdapter(List<View> list) {
		viewList = list;
	}

	/**
	 * 重新设置数据，暂不刷新
	 */
	public void setDatas(List<View> datas) {
		viewList.clear();
		viewList.addAll(datas);
	}

	@Override
	public int getCount() {
		return viewList != null ? viewList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity comparison is enough, because instantiateItem returns the same view object
		// it added to the container.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewList.get(position));
		return viewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
