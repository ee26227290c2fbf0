/*
 * Static helpers that put a fragment into the activity's R.id.frag container with a fade
 * transition. Each records the transaction on the back stack under the given tag, so Back reverses
 * it.
 */
package com.elnolor.ecosphere.tool;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.elnolor.ecosphere.intl.R;

/**
 * 控制fragment的相互跳转
 */
public class FragmentTransferControl {

	public static void openFragment(FragmentActivity fa, String tag, Fragment fragment) {
		FragmentTransaction transaction = fa.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.frag, fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.addToBackStack(tag);
		transaction.commit();

	}

	/**
	 * Unlike openFragment, the current fragment stays attached beneath the new one instead of
	 * being replaced.
	 */
	public static void addFragment(FragmentActivity fa, String tag, Fragment fragment) {
		FragmentTransaction transaction = fa.getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.frag, fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.addToBackStack(tag);
		transaction.commit();

	}
}
