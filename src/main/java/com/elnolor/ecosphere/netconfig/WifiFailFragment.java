/*
 * Shows the configuration-failed step: a white title bar with dark title text, a failure hint, and
 * a retry button. Retry reports an event with the device type's class value and then calls the
 * host's next(), so the host decides which step follows a retry.
 */
package com.elnolor.ecosphere.netconfig;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;

public class WifiFailFragment extends NetBaseFragment {

	private Button retryBtn;
	private RelativeLayout title;
	private TextView titleContent;
	private TextView titleLeft;
	private TextView tv_peiWangShiBai;
	private Context mContext;

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initializes_Ccomponent();
	}
	
	void initializes_Ccomponent() {
		mContext = getActivity();
		tv_peiWangShiBai = (TextView) findViewById(R.id.tv_peiWangShiBai);

		titleContent = (TextView) findViewById(R.id.titleContent);
		titleLeft = (TextView) findViewById(R.id.title_back);
		Drawable drawable = getResources().getDrawable(R.drawable.marvelbot_back_selector);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		titleLeft.setCompoundDrawables(drawable, null, null, null);
		title = (RelativeLayout) findViewById(com.airbnb.lottie.R.id.title);
		// Overrides the title bar's look for this screen with a white background and a dark text
		// color, both resolved through the activity's resources.
		title.setBackgroundResource(R.color.white_common);
		titleContent.setTextColor(mContext.getResources().getColor(R.color.black_233745));
		retryBtn = (Button) findViewById(R.id.distribution_network_nextstep1);
		retryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sent before navigating, so the retry is recorded before next() changes the
				// visible step.
				BigdataManager.getInstance().sendWifi("ROBOT_WIFI_CONFIG_FAILED_RETRY",getBaseActivity().getDeviceInfo().deviceType.getCls());
				getBaseActivity().next();
			}
		});
		// The hint text is set from code to the Android-specific failure string, not taken from
		// the layout.
		tv_peiWangShiBai.setText(R.string.config_net_failed_hint_android);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.netconfig_fragment_wifi_fail;
	}

	


}
