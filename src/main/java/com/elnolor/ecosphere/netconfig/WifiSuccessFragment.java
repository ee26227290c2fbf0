/*
 * Shows the configuration-succeeded step with the device's name taken from the host activity. Both
 * the success button and back(View) call the host's next(), so both exits shown here move forward.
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

public class WifiSuccessFragment extends NetBaseFragment {

	private Button wifiSuccessBtn;
	private RelativeLayout title;
	private TextView titleContent;
	private TextView titleLeft;

	private String deviceName;
	private Context mContext;
	private TextView deviceNameText;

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
		// Replaces any listener on the back label, including one set by an android:onClick
		// attribute, so tapping it triggers nothing.
		titleLeft.setOnClickListener(null);
		wifiSuccessBtn = (Button) findViewById(R.id.wifisuccess_button);
		title = (RelativeLayout) findViewById(com.airbnb.lottie.R.id.title);

		deviceNameText = (TextView) findViewById(R.id.deviceNameTxt);
		deviceNameText.setVisibility(View.VISIBLE);
		// Read from the host again instead of from deviceName; both values come from
		// getDeviceName, and the label is made visible here.
		deviceNameText.setText(getBaseActivity().getDeviceName());
		wifiSuccessBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBaseActivity().next();

			}
		});
	}

	/**
	 * Calls next(), not back(), and so matches the success button.
	 */
	public void back(View view) {
		getBaseActivity().next();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.netconfig_fragment_wifi_success;
	}

}
