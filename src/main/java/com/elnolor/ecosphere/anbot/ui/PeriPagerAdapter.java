/*
 * Pages a fixed list of prebuilt views. Each page object is the view itself: it is added to the
 * container when instantiated and removed when destroyed. A null list gives zero pages.
 */
package com.elnolor.ecosphere.anbot.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PeriPagerAdapter extends PagerAdapter {

	private List<View> mList;

	public PeriPagerAdapter(List<View> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because instantiateItem returns the very view it added.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mList == null || mList.size() == 0) {
			return;
		}
		container.removeView(mList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mList.get(position));
		return mList.get(position);
	}
}
