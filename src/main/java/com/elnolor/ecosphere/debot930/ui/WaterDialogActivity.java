/*
 * Shows four swipeable tip pages in an activity that finishes when touched outside its window,
 * with a row of indicator dots under the pager. onCreate inflates one item layout four times,
 * fills each copy with its own image, title and text, and hands the list to MyPagerAdapter. The
 * page-change listener then marks the dot whose index matches the selected page. The onClick
 * handler only moves the currentPage counter and does not touch the pager.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class WaterDialogActivity extends BaseFragmentActivity implements View.OnClickListener {

	private LinearLayout checkedLL;
	/**
	 * Starts at 0 and is raised to 1 by onClick on the update_layout view; nothing here raises it
	 * further or resets it.
	 */
	int currentPage = 0;
	private ViewPager viewPager;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setFinishOnTouchOutside(true);
		setContentView(R.layout.water_dialog_layout);
	
		checkedLL = (LinearLayout) this.findViewById(R.id.checkedLL);
		viewPager = (ViewPager) findViewById(R.id.vPager);
		
		List<View> listViews = new ArrayList<View>();
		// Each page is inflated with a null parent because the pager attaches it later in
		// instantiateItem. step1Page gets only its content text, so its image and title stay as
		// the layout defines them.
		View step1Page = LayoutInflater.from(this).inflate(R.layout.water_tips_item_layout, null);
		View step2Page = LayoutInflater.from(this).inflate(R.layout.water_tips_item_layout, null);
		View step4Page = LayoutInflater.from(this).inflate(R.layout.water_tips_item_layout, null);
		View step3Page = LayoutInflater.from(this).inflate(R.layout.water_tips_item_layout, null);
		
		((ImageView)step2Page.findViewById(R.id.introduce_img)).setImageResource(R.drawable.com_guide_mopping2);
		((ImageView)step3Page.findViewById(R.id.introduce_img)).setImageResource(R.drawable.com_guide_mopping3);
		((ImageView)step4Page.findViewById(R.id.introduce_img)).setImageResource(R.drawable.com_guide_mopping4);
		
		((TextView)step2Page.findViewById(R.id.introduce_tips_title)).setText(R.string.step_2);
		((TextView)step3Page.findViewById(R.id.introduce_tips_title)).setText(R.string.step_3);
		((TextView)step4Page.findViewById(R.id.introduce_tips_title)).setText(R.string.step_4);
		
		((TextView)step1Page.findViewById(R.id.introduce_tips_content)).setText(R.string.water_step1_content);
		((TextView)step2Page.findViewById(R.id.introduce_tips_content)).setText(R.string.water_step2_content);
		((TextView)step3Page.findViewById(R.id.introduce_tips_content)).setText(R.string.water_step3_content);
		((TextView)step4Page.findViewById(R.id.introduce_tips_content)).setText(R.string.water_step4_content);
		
		// Pages appear in the order they are added (step1Page to step4Page), not
		// the order they were inflated.
		listViews.add(step1Page);
		listViews.add(step2Page);
		listViews.add(step3Page);
		listViews.add(step4Page);
		viewPager.setAdapter(new MyPagerAdapter(listViews));
		// The listener is a field initialised when the activity is constructed, so it already
		// exists when onCreate runs.
		viewPager.setOnPageChangeListener(mBottomButtonPageChangeListener);
		viewPager.setCurrentItem(0);

	}




	/**
	 * 切换页面时更新下方的页面指示点
	 */
	ViewPager.OnPageChangeListener mBottomButtonPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Dot i stands for page i, so for position 2 child 2 gets indictor_select and children
			// 0, 1 and 3 get indictor_default. Every child of checkedLL is cast to ImageView. With
			// fewer dots than pages, a later page lights no dot.
			for (int i = 0; i < checkedLL.getChildCount(); i++) {
				if (i == position) {
					((ImageView) checkedLL.getChildAt(i)).setImageResource(R.drawable.indictor_select);
				} else {
					((ImageView) checkedLL.getChildAt(i)).setImageResource(R.drawable.indictor_default);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};

	/**
	 * Serves a fixed list of views built beforehand, and uses each view as its own page key. That
	 * is why isViewFromObject compares references, and why the views are kept and not rebuilt.
	 */
	public static class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}
	}



	@Override
	public void onClick(View v) {
		// Only clicks on update_layout count, and only the first one changes currentPage, from 0
		// to 1.
		if (v.getId() == R.id.update_layout) {
			if (currentPage == 0) {
				currentPage++;

			} 
		}

	}

}
