/*
 * Hosts the warning list fragment and holds the data it reads: the device class from the "data"
 * extra and the warning list from the "devicelist" extra. Both are read in onAfterActivityCreate
 * before the fragment is committed, so its getters return them once it starts.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.view.KeyEvent;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.robot.DeviceErr;

import java.util.ArrayList;

public class DeebotWarnActivity extends Deebot930BaseActivity {
	private Deebot930WarnListFragment deebot920WarnListFragment;
	private ArrayList<DeviceErr> deviceErrList = new ArrayList<>();
	private String deviceClass = "";

	@Override
	protected int getLayoutId() {
		return R.layout.deebot930_baseactivity_layout;
	}

	@Override
	protected void onAfterActivityCreate() {
		Device device = (Device) getIntent().getSerializableExtra("data");
		if (device != null && device.getPrivateData() != null) {
			deviceClass = device.getPrivateData().getDeviceClass();
		}
		// Replaces the empty default list, so if the "devicelist" extra is missing the list
		// becomes null.
		deviceErrList = (ArrayList<DeviceErr>) getIntent().getSerializableExtra(
				"devicelist");
		deebot920WarnListFragment = new Deebot930WarnListFragment();
		// The fragment reads deviceErrList and deviceClass through the getters below once its
		// activity is created.
		commitFragment(R.id.fragment_layout, deebot920WarnListFragment, true);
	}

	@Override
	public void onBackPressed() {
		// Pops a fragment only when more than one back-stack entry exists; with just the list
		// fragment, back closes the activity.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			super.onBackPressed();
		} else {
			finish();
		}
	}

	public ArrayList<DeviceErr> getDeviceErrList() {
		return deviceErrList;
	}

	public String getDeviceClass() {
		return deviceClass;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	};
}
