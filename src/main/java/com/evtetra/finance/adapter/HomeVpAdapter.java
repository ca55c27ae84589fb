/*
 * Pages a fixed list of ready-made views, adding them to and removing them from the pager
 * container as pages come and go. Titles come from the array at the same index.
 */
package com.evtetra.finance.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The home screen's two list pages with their tab titles.
 */
public class HomeVpAdapter extends PagerAdapter {

	private String[] titles;
	private List<View> views;

	public HomeVpAdapter(String[] titles, List<View> views) {
		this.titles = titles;
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each view is reused, so it must be out of the container before it is added again;
		// destroyItem removes it.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
