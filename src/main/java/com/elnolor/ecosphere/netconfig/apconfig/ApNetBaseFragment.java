/*
 * Base for the AP-mode configuration steps. It inflates the layout named by getLayoutId, keeps the
 * root in mMainView, resolves findViewById against that root, and narrows getBaseActivity to
 * ApConfigMainActivity, caching the cast on first use.
 */
package com.elnolor.ecosphere.netconfig.apconfig;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnolor.ecosphere.netconfig.NetBaseFragment;

public abstract class ApNetBaseFragment extends NetBaseFragment {

	@Override
	protected abstract int getLayoutId();

	protected View mMainView;

	protected ApConfigMainActivity mNetConfigActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainView = inflater.inflate(getLayoutId(), null);
		return mMainView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getBaseActivity's cast throws ClassCastException if the host is not an ApConfigMainActivity.
		mNetConfigActivity = getBaseActivity();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected <T extends View> T findViewById(int id) {
		// Returns null until onCreateView has stored the root; mMainView is never cleared here
		// afterwards.
		if (mMainView != null) {
			return (T) mMainView.findViewById(id);
		} else {
			return null;
		}
	}

	@Override
	protected ApConfigMainActivity getBaseActivity() {
		// The cast is done once, on the first call or in onAttach, and later calls reuse the
		// cached host.
		if (mNetConfigActivity == null) {
			mNetConfigActivity = (ApConfigMainActivity) getActivity();
		}
		return mNetConfigActivity;
	}

}
