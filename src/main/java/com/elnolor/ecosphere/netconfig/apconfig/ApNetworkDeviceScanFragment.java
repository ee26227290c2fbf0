/*
 * Shows the in-progress screen for AP-mode configuration. On view creation it asks the host to
 * call setFinalmOperateSeriaNo, sets up a white title bar and starts a constant-speed rotation on
 * the progress image. It then switches the shared tips area to its AP variant and reports an
 * entering event with the device type's class value. onBack lets a caller show a cancel
 * confirmation with its own cancel and confirm handlers.
 */
package com.elnolor.ecosphere.netconfig.apconfig;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.IOTDeviceType;

public class ApNetworkDeviceScanFragment extends ApNetBaseFragment {
	private static final String TAG = "NetworkDeviceScanF";

	private RelativeLayout title;
	private TextView titleContent;
	private TextView titleLeft;

	private ImageView roundProgressBar;
	private Animation rotate;


	private String deviceName;
	private Context mContext;
	private IOTDeviceType type;
	private TextView text_tips;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		deviceName = getBaseActivity().getDeviceName();
		text_tips = findViewById(R.id.text_tips);
		// Called on the host before the UI setup and before the device type is read.
		getBaseActivity().setFinalmOperateSeriaNo();
		initializes_Ccomponent();
		type = getBaseActivity().getDeviceInfo().deviceType;
		LogUtil.i(TAG, "=== StartSmartConfig:" + type);
		// The layout carries tips for both AP and smart configuration, and only the AP tips stay
		// visible.
		findViewById(R.id.tips4ap).setVisibility(View.VISIBLE);
		findViewById(R.id.tips4smart).setVisibility(View.GONE);
		BigdataManager.getInstance().sendWifi("ROBOT_WIFI_CONFIGING_ENTER",type.getCls());
	
	}

	/**
	 * Uses mContext, which is set in initializes_Ccomponent, so call this only after
	 * onViewCreated. leftClick and rightClick are passed in the same order as the cancel and OK
	 * labels.
	 */
	public void onBack(View.OnClickListener leftClick, View.OnClickListener rightClick) {
		AnimationDialog.getInstance().showTip("", R.style.tip_title_text_style, R.color.black,
				getString(R.string.config_net_cancel_hint), getString(R.string.random_deebot_btn_cancel),
				R.color.blue_005eb8, getString(R.string.random_deebot_btn_ok), R.color.blue_005eb8, mContext, leftClick,
				rightClick);
	}

	void initializes_Ccomponent() {
		mContext = getActivity();
		titleContent = (TextView) findViewById(R.id.titleContent);
		titleLeft = (TextView) findViewById(R.id.title_back);
		Drawable drawable = getResources().getDrawable(R.drawable.marvelbot_back_selector);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0,  drawable.getMinimumWidth(), drawable.getMinimumHeight());
		titleLeft.setCompoundDrawables(drawable, null, null, null);
		title = (RelativeLayout) findViewById(com.airbnb.lottie.R.id.title);
		title.setBackgroundResource(R.color.white_common);
		titleContent.setTextColor(mContext.getResources().getColor(R.color.black_233745));

		roundProgressBar = (ImageView) findViewById(R.id.roundProgressBar);
		// Duration and repeat behaviour come from the rotate_anim resource; only the interpolator
		// is replaced in code.
		rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim);
		// 匀速运动
		LinearInterpolator lin = new LinearInterpolator();
		rotate.setInterpolator(lin);
		// 添加动画
		roundProgressBar.startAnimation(rotate);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.netconfig_fragment_scan;
	}

}
