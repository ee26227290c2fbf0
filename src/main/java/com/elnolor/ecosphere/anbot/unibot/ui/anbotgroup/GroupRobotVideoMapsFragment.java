/*
 * Hosts a landscape screen that shows one large view in a touch container and, optionally, one
 * small view in a side container, with subclasses supplying both views. After the layout is ready,
 * onActivityCreated finds the containers, wires the click and touch listeners and gets the shared
 * video view from the host activity, then calls initView to fill the containers. Incoming robot
 * data is passed on to whatever child fragment sits in the control container. The back button only
 * requests portrait orientation, and onStop detaches the video time listener.
 */
package com.elnolor.ecosphere.anbot.unibot.ui.anbotgroup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.OnGetViewImpl;
import com.elnolor.ecosphere.anbot.ui.anbotgroup.GroupBaseFragment;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.view.ECOTouchView;
import com.elnolor.ecosphere.view.ECOVideoView;

public abstract class GroupRobotVideoMapsFragment extends GroupBaseFragment implements View.OnClickListener, ECOTouchView.OnTouchViewListener {
    protected FrameLayout smallViewGroup;
    protected ECOTouchView largerGroup;
    protected ECOVideoView videoView;
    protected ImageView mQuite;

    @Override
    protected int getLayoutId() {
        return R.layout.group_robot_video_map_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The containers and mQuite must be found before initView runs at the end of this method,
        // because initView uses all three.
        smallViewGroup = (FrameLayout) findViewById(R.id.small_viewgroup);
        largerGroup = (ECOTouchView) findViewById(R.id.large_viewgroup);
        if (showSmallView()) {
            findViewById(R.id.scroll_small_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.scroll_small_view).setVisibility(View.GONE);
        }
        mQuite = (ImageView) findViewById(R.id.video_quite);
        mQuite.setOnClickListener(this);
        largerGroup.setmOnTouchViewListener(this);
        findViewById(com.example.ecosphere.R.id.back).setOnClickListener(this);
        // The host activity must implement OnGetViewImpl, or this cast throws ClassCastException.
        videoView= (ECOVideoView) ((OnGetViewImpl)getBaseActivity()).onGetView(OnGetViewImpl.TYPE_VIDEO);
        initView();
    }

    @Override
    public void onReceiveData(ResponseXmlData xmlData) {
        super.onReceiveData(xmlData);
        // Data reaches the child control fragment only if it is a GroupBaseFragment.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.control_viewgroup);
        if (fragment != null && fragment instanceof GroupBaseFragment) {
            ((GroupBaseFragment) fragment).onReceiveData(xmlData);
        }
    }

    @Override
    public boolean isLandscape() {
        return true;
    }

    public void initView() {
        // Clearing both containers first lets initView be called again, for example to swap views,
        // without stacking old children. A view that still has another parent makes addView throw,
        // so subclasses can pass their views through removeParent first.
        largerGroup.removeAllViews();
        smallViewGroup.removeAllViews();
        largerGroup.addView(getLargeView(), 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (showSmallView()) {
            View smallView = getSmallView();
            // The quiet button is shown only when the small slot holds the video view.
            if (smallView instanceof ECOVideoView) {
                mQuite.setVisibility(View.VISIBLE);
            } else {
                mQuite.setVisibility(View.GONE);
            }
            smallViewGroup.addView(smallView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Detaches the view from its current parent, if it has one, and returns it so it can be added
     * to another container. The parent is assumed to be a ViewGroup.
     */
    protected View removeParent(View view) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
        return view;
    }

    /**
     * Both onActivityCreated and initView read this, so an override hides the small area and skips
     * adding the small view.
     */
    protected boolean showSmallView() {
        return true;
    }

    protected abstract View getLargeView();

    protected abstract View getSmallView();

    @Override
    public void onStop() {
        // Clears the time listener so the video view stops calling back into a stopped fragment.
        if (videoView != null) {
            videoView.setOnTimeChangeListener(null);
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.example.ecosphere.R.id.back) {
            if (getBaseActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (id == R.id.video_quite) {
            // The quiet button's selected state toggles only while the video is playing.
            if (videoView.isPlay())
                v.setSelected(!v.isSelected());
        }
    }

    @Override
    public void onTouchListener() {

    }
}
