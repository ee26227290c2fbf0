/*
 * Second screen of the device network setup flow: it reads the device model name from the
 * launching intent and shows a model-specific instruction image and hint on the shared
 * distribution_network layout. When the user continues, it checks whether Wi-Fi is available and
 * opens either SwitchWifiActivity or DistributionNetworkConfigurationActivity. Both destinations
 * receive the model name under the same "DeviceName" key it arrived with. The name is the only
 * state carried between screens, and back closes the screen with a slide-out animation.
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
import com.elnolor.ecosphere.util.WifiStatueManager;

public class DistributionNetwork2Activity extends BaseFragmentActivity {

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
		// deviceName stays null when there is no intent or no "DeviceName" extra, but
		// initializes_Ccomponent calls equals on it, so a name is required.
		if(intent != null){
			deviceName = intent.getStringExtra("DeviceName");
		}

		setContentView(R.layout.distribution_network);

		// Runs after setContentView because it looks up views in the inflated layout, and after
		// deviceName is read because it branches on it.
		initializes_Ccomponent();
	}


	private void initializes_Ccomponent() {
		mContext = this;
		tipImg = (ImageView) findViewById(R.id.pic_tip);
		text_tips = (TextView)findViewById(R.id.text_tips);
		network01 = (LinearLayout) findViewById(R.id.network01);
		titleContent = (TextView) findViewById(R.id.titleContent);
		titleLeft = (TextView) findViewById(R.id.title_back);

		Drawable drawables = getResources().getDrawable(R.drawable.marvelbot_back_selector);
		// setCompoundDrawables draws the drawable at its current bounds, so the bounds are first
		// set to its minimum size.
		drawables.setBounds( 0 , 0 , drawables.getMinimumWidth() , drawables.getMinimumHeight());

		titleLeft.setCompoundDrawables( drawables , null , null ,null );

		nextStep = (Button) findViewById(R.id.distribution_network_nextstep1);
		title = (RelativeLayout) findViewById(R.id.title);

		// Models are matched against string resources in order, and the first match wins; a name
		// matching none leaves the layout's default image and text. DW700, DA611 and CEN555 change
		// only the hint text and keep the default image, while DR95, DR96 and DR98 share one image
		// and hint.
		if(deviceName.equals(getResources().getString(R.string.DG710)) || deviceName.equals(getResources().getString(R.string.DG711)) || deviceName.equals(getResources().getString(R.string.DM88)) || deviceName.equals(getResources().getString(R.string.DM87))){
			tipImg.setImageResource(R.drawable.webconfig_xianbo02);
			text_tips.setText(R.string.Hold_remote_control_key_distribution_network);
		}else if(deviceName.equals(getResources().getString(R.string.DW700))){
			text_tips.setText(R.string.Hold_remote_control_key_distribution_network);
		}else if(deviceName.equals(getResources().getString(R.string.DA611))){
			text_tips.setText(R.string.Hold_remote_control_key_distribution_network);
		}else if(deviceName.equals(getResources().getString(R.string.DM86G))){
			text_tips.setText(R.string.Hold_remote_control_key_distribution_dm86g);
		}else if(deviceName.equals(getResources().getString(R.string.CEN555))){
			text_tips.setText(R.string.Hold_remote_control_key_distribution_network);
		}else if(deviceName.equals(getResources().getString(R.string.DR95))){
			tipImg.setImageResource(R.drawable.dr95_er);
			text_tips.setText(R.string.dr95_next_step);
		}else if(deviceName.equals(getResources().getString(R.string.DR96))){
			tipImg.setImageResource(R.drawable.dr95_er);
			text_tips.setText(R.string.dr95_next_step);
		}else if(deviceName.equals(getResources().getString(R.string.DR98))){
			tipImg.setImageResource(R.drawable.dr95_er);
			text_tips.setText(R.string.dr95_next_step);
		}else if (deviceName.equals(getResources().getString(R.string.ATMOBOT3_A650))) {
			tipImg.setImageResource(R.drawable.atmobot3_guide);
			text_tips.setText(getString(R.string.tip_guide_net_configure));
		}

	}

	public void distribution_network_nextstep1(View paramView) {
		
	};
	
	/**
	 * Without an available WLAN the user is sent to switch networks first,
	 * otherwise straight to the network configuration.
	 */
	public void distribution_network_nextstep(View paramView) {
		// Availability is checked each time the button is pressed, so the destination follows the
		// current Wi-Fi state.
		if(!WifiStatueManager.getInstance().isWifiAvailable(getApplicationContext())){
			Intent intent = new Intent(mContext ,SwitchWifiActivity.class);
			intent.putExtra( "DeviceName" , deviceName);
			startActivity(intent);
		}else{
			Intent intent = new Intent(mContext ,DistributionNetworkConfigurationActivity.class);
			intent.putExtra( "DeviceName" , deviceName);
			startActivity(intent);
		}
	};

	public void back(View v){
		finish();
		// Called right after finish, so the closing uses no enter animation and this screen slides
		// out to the right.
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

}
