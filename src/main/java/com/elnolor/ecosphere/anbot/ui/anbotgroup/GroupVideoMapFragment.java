/*
 * Base for landscape screens that show one large view and one optional small view, both supplied
 * by subclasses through getLargeView and getSmallView. The video and map views come from the host
 * activity, which must implement OnGetViewImpl. onActivityCreated binds the containers, sets the
 * small area's visibility and the touch listener, then calls initView to place the views. Data
 * received later is passed on to the child fragment in the control area.
 */
package com.elnolor.ecosphere.anbot.ui.anbotgroup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.OnGetViewImpl;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.view.DeebotGridMap;
import com.elnolor.ecosphere.view.ECOTouchView;
import com.elnolor.ecosphere.view.ECOVideoView;

public abstract class GroupVideoMapFragment extends GroupBaseFragment implements
		View.OnClickListener, ECOTouchView.OnTouchViewListener {
	protected ECOVideoView videoView;
	protected DeebotGridMap mDeebotMap;
	protected FrameLayout smallViewGroup;
	protected ECOTouchView largerGroup;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		smallViewGroup = (FrameLayout) findViewById(R.id.small_viewgroup);
		largerGroup = (ECOTouchView) findViewById(R.id.large_viewgroup);
		if (showSmallView()){
			findViewById(R.id.scroll_small_view).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.scroll_small_view).setVisibility(View.GONE);
		}
		largerGroup.setmOnTouchViewListener(this);
		findViewById(com.example.ecosphere.R.id.back).setOnClickListener(this);
		// Fetched after the containers are bound and before initView, so a subclass can return
		// videoView or mDeebotMap from its view getters.
		videoView = (ECOVideoView)((OnGetViewImpl)getBaseActivity()).onGetView(OnGetViewImpl.TYPE_VIDEO);
		mDeebotMap = (DeebotGridMap)((OnGetViewImpl)getBaseActivity()).onGetView(OnGetViewImpl.TYPE_MAP);
		initView();
	}
	
	
	@Override
	public void onReceiveData(ResponseXmlData responseXmlData) {
		super.onReceiveData(responseXmlData);
		// Forwards each response to the child fragment currently in the control container, if it
		// is a GroupBaseFragment.
		Fragment fragament = getChildFragmentManager().findFragmentById(R.id.control_viewgroup);
		if (fragament != null && fragament instanceof GroupBaseFragment){
			((GroupBaseFragment)fragament).onReceiveData(responseXmlData);
		}
	}

	public void initView(){
		// Both containers are emptied first so repeated calls do not stack views; a view still
		// held by another parent must be detached first, for example with removeParent, because
		// Android refuses to add a view that already has a parent.
		largerGroup.removeAllViews();
		smallViewGroup.removeAllViews();
		largerGroup.addView(getLargeView(), 0, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		if (showSmallView()){
			// A null small view leaves the small container empty even when it is shown.
			if (getSmallView() == null){
				return;
			}
			smallViewGroup.addView(getSmallView(), 0, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 判断是否显示小窗口,默认显示 ，如果有小窗口，切需要隐藏，则覆写返回false
	 */
	protected boolean showSmallView(){
		return true;
	}

	/**
	 * 获取大窗口
	 */
	protected abstract View getLargeView();

	/**
	 * 获取小窗口
	 */
	protected abstract View getSmallView();

	@Override
	protected int getLayoutId() {
		return R.layout.group_video_map_fragment;
	}

	@Override
	public boolean isLandscape() {
		return true;
	}

	@Override
	public void onTouchListener() {

	}

	@Override
	public void onStop() {
		if (videoView != null) {
			// Clears the time-change listener before stopping so the activity's video view stops
			// calling back into this fragment.
			videoView.setOnTimeChangeListener(null);
		}
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.example.ecosphere.R.id.back:
			// Back only switches the activity to portrait if it is not already; it does not pop
			// the fragment here.
			if (getBaseActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				getBaseActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		}
	}

	protected View removeParent(View view) {
		if (view == null)
			return view;
		ViewParent parent = view.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(view);
		}
		return view;
	}
}
