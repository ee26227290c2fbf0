/*
 * Hosts the purifier's "more" screens in one fragment container, opening Purify3MoreListFragment
 * first. The "jid" intent extra selects the shared Purify3DataManager instance, and both are
 * exposed to fragments through Purify3Callback. chooseDayList holds selected days for fragments to
 * read and replace. Back closes the activity when one back-stack entry remains, otherwise pops the
 * top fragment.
 */
package com.elnolor.ecosphere.purifier3;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.FragmentTransferControl;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;

public class Purify3MoreActivity extends BaseFragmentActivity implements Purify3Callback {
	
	/**
	 * Starts empty; fragments read and replace it through the getter and setter.
	 */
	private Boolean[] chooseDayList=new Boolean[]{};

	private Purify3DataManager mDataManager;
	private String jid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);

		jid = getIntent().getStringExtra("jid");
		mDataManager = Purify3DataManager.getInstance(this, jid);
		
		StatusBarCompat.initSystemBar(this,R.color.gray_persional_center);
		FragmentTransferControl.openFragment(this, "Purify3MoreListFragment", new Purify3MoreListFragment());
	}
	
	@Override
    protected void onResume() {
		super.onResume();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	public Boolean[] getChooseDaysList() {
		return chooseDayList;
	}
	public void setChooseDaysList(Boolean[] chooseDayList) {
		this.chooseDayList = chooseDayList;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    public void onBackPressed() {
        // With only the first fragment left, popping would leave an empty container, so the
        // activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

	@Override
	public Purify3DataManager getDataManager() {
		return mDataManager;
	}

	@Override
	public String getJid() {
		return jid;
	}
}
