/*
 * First screen of the device network setup flow: it reads the device model name from the launching
 * intent and shows a model-specific image and hint. For DR95, DR96 and DR98 that is a power-on
 * picture, shown on the same distribution_network layout the second screen uses. Continuing always
 * opens DistributionNetwork2Activity, with the name forwarded under "DeviceName".
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;

public class DistributionNetworkActivity extends BaseFragmentActivity {

	private LinearLayout network01;
	private TextView titleContent , text_tips;
	private TextView titleLeft;
	private RelativeLayout title;
	private Button nextStep;
	private Context mContext;
	private String deviceName;
	private ImageView tipImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Without an intent or extra, deviceName stays null, and the model checks in
		// initializes_Ccomponent call equals on it.
		if(intent != null){
			deviceName = intent.getStringExtra("DeviceName");
		}
		// The layout is set before initializes_Ccomponent looks up its views.
		setContentView(R.layout.distribution_network);

		initializes_Ccomponent();
	}
	private void initializes_Ccomponent() {
		mContext = this;
		network01 = (LinearLayout) findViewById(R.id.network01);
		titleContent = (TextView) findViewById(R.id.titleContent);
		text_tips = (TextView) findViewById(R.id.text_tips);
		titleLeft = (TextView) findViewById(R.id.title_back);

		
		Drawable drawables = getResources().getDrawable(R.drawable.marvelbot_back_selector);
		// setCompoundDrawables uses the bounds as given, so they are set first to the drawable's
		// minimum size.
		drawables.setBounds( 0 , 0 , drawables.getMinimumWidth() , drawables.getMinimumHeight());
		titleLeft.setCompoundDrawables( drawables , null , null ,null );	
				
		tipImg = (ImageView) findViewById(R.id.pic_tip);
		nextStep = (Button) findViewById(R.id.distribution_network_nextstep1);
		title = (RelativeLayout) findViewById(R.id.title);

		// The first matching model wins. DA611 and CEN555 match the third branch, which changes
		// nothing, so they and any unmatched name keep the layout's default image and text; DW700
		// changes only the image.
		if(deviceName.equals(getResources().getString(R.string.DG710)) || deviceName.equals(getResources().getString(R.string.DG711)) || deviceName.equals(getResources().getString(R.string.DM88)) || deviceName.equals(getResources().getString(R.string.DM87))){
			tipImg.setImageResource(R.drawable.webconfig_xianbo01);
		}else if(deviceName.equals(getResources().getString(R.string.DW700))){
			tipImg.setImageResource(R.drawable.webconfig_tdj01);
		}else if(deviceName.equals(getResources().getString(R.string.DA611))|| deviceName.equals(getResources().getString(R.string.CEN555))){
		}else if(deviceName.equals(getResources().getString(R.string.DR95))){
			tipImg.setImageResource(R.drawable.dr95_yi);
			text_tips.setText(getString(R.string.open_power_supply));
		}else if(deviceName.equals(getResources().getString(R.string.DR96))){
			tipImg.setImageResource(R.drawable.dr95_yi);
			text_tips.setText(getString(R.string.open_power_supply));
		}else if(deviceName.equals(getResources().getString(R.string.DR98))){
			tipImg.setImageResource(R.drawable.dr95_yi);
			text_tips.setText(getString(R.string.open_power_supply));
		}else if (deviceName.equals(getResources().getString(R.string.ATMOBOT3_A650))) {
			tipImg.setImageResource(R.drawable.atmobot3_guide);
			text_tips.setText(getString(R.string.tip_guide_net_configure));
		}
	}

	public void back(View v){
		finish();
		// Passing 0 as the enter animation means only the leaving screen animates, sliding out to
		// the right.
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}


	public void distribution_network_nextstep(View v) {
		// Unlike the second screen, no Wi-Fi check happens here, and the name is passed on
		// unchanged.
		Intent intent = new Intent(mContext, DistributionNetwork2Activity.class);
		intent.putExtra("DeviceName", deviceName);
		startActivity(intent);
	};


}
