/*
 * Shows a screen with two ways to add a device: scanning a QR code or picking from a list. Tapping
 * either one opens the matching screen with a slide-out-right transition. Leaving through the back
 * view handler or the system back key closes the screen with that same animation.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.google.zxing.client.android.CaptureActivity;

/**
 * 
 * 添加设备
 *
 */
public class ChooseAddChoiceActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private LinearLayout scanQrcode, chooseList;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_add_choice);
		initializes_Ccomponent();
	}

	/**
	 * Both rows must be found and given this activity as their click listener before onClick can
	 * route taps by view id.
	 */
	public void initializes_Ccomponent() {
		mContext = this;
		scanQrcode = (LinearLayout) findViewById(R.id.scanQrcode);
		chooseList = (LinearLayout) findViewById(R.id.chooseList);
		scanQrcode.setOnClickListener(this);
		chooseList.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.scanQrcode:
			startActivity(new Intent(mContext, CaptureActivity.class));
			overridePendingTransition(0, android.R.anim.slide_out_right);
			break;
		case R.id.chooseList:
			startActivity(new Intent(mContext,
					DistributionChoiceActivity.class));
			overridePendingTransition(0, android.R.anim.slide_out_right);
			break;

		default:
			break;
		}
	}

	/**
	 * Invoked from the layout, which needs a public method taking a View.
	 */
	public void back(View view) {
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}
}
