/*
 * Base fragment that holds child fragments in its own containers: commitFragment swaps the
 * fragment shown in a container of its child fragment manager, and onReceiveData is an empty hook
 * for subclasses.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.elnolor.ecosphere.RobotBase.BaseFragment;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;

public abstract class Deebot930BaseFragment extends BaseFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void onReceiveData(ResponseXmlData mXmlData) {
		
	}
	
	/**
	 * The two-argument form never adds the swap to the back stack.
	 */
	public void commitFragment(int layoutID, Fragment fragment) {
		commitFragment(layoutID, fragment, false);
	}

	public void commitFragment(int layoutID, Fragment fragment, boolean addStack) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(layoutID, fragment);
		if (addStack) {
			transaction.addToBackStack(null);
		}else {
			transaction.disallowAddToBackStack();
		}
		// The commit runs even after state has been saved, so the swap can be lost if the fragment
		// is later restored from that state.
		transaction.commitAllowingStateLoss();
	}
}
