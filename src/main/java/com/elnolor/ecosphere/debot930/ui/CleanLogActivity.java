/*
 * Hosts the clean-log screens: after creation it commits a CleanLogListFragment into R.id.frag and
 * keeps a CleanLog that fragments can store and read through its getter and setter. Back presses
 * pop the fragment back stack while more than one entry exists and otherwise finish the activity.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.content.Intent;
import android.view.KeyEvent;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.log.Logger;
import com.elnolor.lib_iot_client.CleanLog;

/**
 * cleanrecord相关的container
 */
public class CleanLogActivity extends Deebot930BaseActivity {
	private CleanLog cleanStatistics ;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_container;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.i("jdoe","onNewIntent called");
	}


	@Override
	protected void onAfterActivityCreate() {
		super.onAfterActivityCreate();
		Logger.i("jdoe","onAfterActivityCreate called");
		CleanLogListFragment cleanLogListFragment = new CleanLogListFragment();
		commitFragment(R.id.frag, cleanLogListFragment, true);
	}

	public CleanLog getCleanStatistics() {
		return cleanStatistics;
	}

	public void setCleanStatistics(CleanLog cleanStatistics) {
		this.cleanStatistics = cleanStatistics;
	}

	@Override
	public void onBackPressed() {
		// At one entry or none the activity finishes instead of popping, so the last fragment is
		// never popped on its own.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			super.onBackPressed();
		} else {
			finish();
		}
	}

	/**
	 * 将返回键触发的整个过程分为两段
	 * 	 1. onBackPressed
	 * 	 2. finish
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
