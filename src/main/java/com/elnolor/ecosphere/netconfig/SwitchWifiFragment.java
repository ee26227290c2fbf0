/*
 * Shows the step that asks the user to confirm the phone is on Wi-Fi. It reuses a shared hint
 * layout by hiding that layout's default next button and revealing the switch-Wi-Fi section. Setup
 * runs from onViewCreated, once the fragment's view exists, and wires smartConfigBtn02 as the only
 * action. A tap reports an event, then checks Wi-Fi availability through WifiStatueManager. When
 * Wi-Fi is unavailable it shows a one-button dialog and stays on this step; otherwise it asks the
 * host activity to move to the next step.
 */
package com.elnolor.ecosphere.netconfig;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.WifiStatueManager;
import com.elnolor.ecosphere.view.ThinnerDeebotTilteView;

public class SwitchWifiFragment extends NetBaseFragment {
	
	private ImageView pic_tip;
	private LinearLayout network01;
	private Button smartConfigBtn01;
	private Button smartConfigBtn02;
	private RelativeLayout title;
	private TextView titleContent;
	private TextView titleLeft;

	private String deviceName;
	private Context mContext;
	private TextView text_tips;

	private ThinnerDeebotTilteView thinnerTitleView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		deviceName = getBaseActivity().getDeviceName();
		initializes_Ccomponent();
	}

	void initializes_Ccomponent() {
		mContext = getActivity();
		titleContent = (TextView) findViewById(R.id.titleContent);
		titleLeft = (TextView) findViewById(R.id.title_back);
		Drawable drawable = getResources().getDrawable(R.drawable.marvelbot_back_selector);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		titleLeft.setCompoundDrawables(drawable, null, null, null);
		title = (RelativeLayout) findViewById(com.airbnb.lottie.R.id.title);

		smartConfigBtn01 =  findViewById(R.id.smartconfig_btn01);
		smartConfigBtn02 = findViewById(R.id.smartconfig_btn02);
		network01 =  findViewById(R.id.network01);


		pic_tip = (ImageView)findViewById(R.id.pic_tip);
		pic_tip.setImageResource(R.drawable.webconfig_xianbo_wifi);
		text_tips = findViewById(R.id.text_tips);
		text_tips.setText(getString(R.string.config_net_confirm_wifi_connected));

		// The layout also serves other steps, so hiding distribution_network_nextstep1 and showing
		// linear_switchwifi leaves only this step's buttons visible.
		findViewById(R.id.distribution_network_nextstep1).setVisibility(View.GONE);
		findViewById(R.id.linear_switchwifi).setVisibility(View.VISIBLE);

		thinnerTitleView = findViewById(R.id.thinnerDeebotTilteView);
		thinnerTitleView.setTitle(getString(R.string.config_net_connect_wlan));
		smartConfigBtn02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the confirm tap, tagged with the device type's class value, before the
				// Wi-Fi check, so the event is sent whether or not the user can proceed.
				BigdataManager.getInstance().sendWifi("ROBOT_WIFI_CONNECTWIFI_CONNECTED",getBaseActivity().getDeviceInfo().deviceType.getCls());
				if(!WifiStatueManager.getInstance().isWifiAvailable(getActivity())){
					View.OnClickListener  knownClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog's button only reports an event and does not navigate, so
							// the user stays here to connect and then tap again.
							BigdataManager.getInstance().sendWifi("ROBOT_WIFI_CONNECTWIFI_CONNECTED_I_KNOW",getBaseActivity().getDeviceInfo().deviceType.getCls());
						}
					};
					getBaseActivity().showDialogMsg("", getString(R.string.config_net_wifi), getResources()
							.getString(R.string.random_deebot_btn_known), null, knownClickListener, null);
				}else{
					getBaseActivity().next();
				}
			}
		});
	


	}

	@Override
	protected int getLayoutId() {
		return R.layout.netconfig_fragment_hint;
	}
}
