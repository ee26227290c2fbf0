/*
 * Shows the firmware version and serial number of the device named by the "jid" extra. A single
 * GetVersion request, with an empty string argument, is made at creation. The progress bar stays
 * visible until that request replies either way. Both labels are filled only on success; on
 * failure a toast is shown.
 */
package com.elnolor.ecosphere.randomdeebot.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.randomdeebot.DeviceManager;
import com.elnolor.ecosphere.randomdeebot.device.CommonDevice;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

/**
 * @ClassName: FirmwareVersionActivity 
 * @Description: 固件版本
 */
public class FirmwareVersionActivity extends BaseFragmentActivity {

	private CommonDevice mDevice;
	private TextView mVersion,mSN;
	private ProgressBar mProgress;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.random_deebot_activity_firmware_version);
		mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
		if(mDevice == null) {
			finish();
			return;
		}
		
		mVersion = (TextView)findViewById(R.id.tv_version);
		mSN = (TextView)findViewById(R.id.tv_SN);
		mProgress = (ProgressBar)findViewById(R.id.progressBar);
	
		// The request is sent only after the views are bound, since its callbacks write to them.
		mDevice.getmRobot().GetVersion("", new EcoRobotResponseListener<String>() {

			@Override
			public void onResult(String ver) {
				
				mVersion.setText(getString(R.string.random_deebot_firmware_v)+":"+ver);
				// The serial number is the JID part before the first "@", so "abc@host" gives
				// "abc"; a JID without "@" is shown whole.
				mSN.setText("SN:"+mDevice.getmJID().split("@")[0]);
				mProgress.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onErr(int errCode, String err) {
				
				mProgress.setVisibility(View.INVISIBLE);
				// On failure both labels keep the text from the layout.
				Toast.makeText(FirmwareVersionActivity.this, getString(R.string.random_deebot_load_error), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	// 返回
	public void back(View v) {
		finish();
		// Closes the page with a slide-out-to-the-right exit animation.
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}
}
