/*
 * Pages a list of fragments in a ViewPager and lets the whole list be swapped at runtime.
 * setFragments first removes the old fragments from the FragmentManager and runs that removal at
 * once, then swaps the list and notifies; because getItemPosition returns POSITION_NONE, every
 * page is then rebuilt from the new list.
 */
package com.talvalio.ui.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class Tab1CarListFragmentPagerAdapter extends FragmentStatePagerAdapter {
	/** context */
	private Activity activity;
	private FragmentManager mFragmentManager;
	/** fragment 集合 */
	private List<Fragment> fragments;

	/**	构造函数 */
	public Tab1CarListFragmentPagerAdapter(Activity activity, FragmentManager fm,
			List<Fragment> fragments) {
		super(fm);
		this.activity = activity;
		this.fragments = fragments;
		mFragmentManager = fm;
		notifyDataSetChanged();
	}

	/** 修改fragment数据，先移除旧的fragment */
	public synchronized void setFragments(List<Fragment> fragments) {
		try {
			// Removal is skipped while the activity is finishing or when there is no old list; any
			// exception is printed and swallowed, and if it occurs before the assignment the old
			// list stays.
			if (!activity.isFinishing() && this.fragments != null) {
				FragmentTransaction ft = mFragmentManager.beginTransaction();
				for (Fragment f : this.fragments) {
					ft.remove(f);
				}
				ft.commitAllowingStateLoss();
				mFragmentManager.executePendingTransactions();
			}
			this.fragments = fragments;
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * fragments size
	 */
	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Parcelable saveState() {
		// No saved page state is returned, so this adapter has nothing to restore fragment states
		// from.
		return null;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
