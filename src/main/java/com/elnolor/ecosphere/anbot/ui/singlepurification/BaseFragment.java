/*
 * Base fragment for the singlepurification screens. It inflates the subclass's layout, scopes
 * findViewById to that view, and forwards commands and toasts to the host BaseActivity. The
 * lifecycle overrides only print a trace line when showLog is true.
 */
package com.elnolor.ecosphere.anbot.ui.singlepurification;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.w3c.dom.Document;

abstract public class BaseFragment extends Fragment {
	protected boolean showLog = false;
	protected View mMainView;

	abstract protected int getLayoutId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout_ attributes on the layout's root are not applied.
		mMainView = inflater.inflate(getLayoutId(), null);
		return mMainView;
	}

	/**
	 * Unchecked cast to the caller's expected type; returns null before onCreateView has run.
	 */
	protected <T extends View> T findViewById(int id) {
		if (mMainView != null) {
			return (T) mMainView.findViewById(id);
		} else {
			return null;
		}
	}

	private BaseActivity baseActivity;

	/**
	 * Caches the host cast to BaseActivity, so a host of another type throws ClassCastException
	 * here. The cache is cleared in onDetach.
	 */
	protected BaseActivity getBaseActivity() {
		if (baseActivity == null) {
			baseActivity = (BaseActivity) getActivity();
		}
		return baseActivity;
	}

	/**
	 * Does nothing while the fragment is not attached.
	 */
	protected void sendCommand(Document doc) {
		if (getBaseActivity() != null) {
			getBaseActivity().sendCommand(doc);
		}
	}

	protected void sendCommand(String jid, Document doc) {
		if (getBaseActivity() != null) {
			getBaseActivity().sendCommand(jid, doc);
		}
	}

	/**
	 * Unlike sendCommand, these need the fragment to be attached.
	 */
	protected void showToast(int resId) {
		getBaseActivity().showToast(resId);
	}

	protected void showToast(String content) {
		getBaseActivity().showToast(content);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (showLog) {
			System.out.println("===========" + "onActivityCreated" + this);
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		if (showLog) {
			System.out.println("===========" + "onAttach" + this);
		}
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		if (showLog) {
			System.out.println("===========" + "onDestroyView" + this);
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		if (showLog) {
			System.out.println("===========" + "onDetach" + this);
		}
		super.onDetach();
		// Cleared after super so a later attach to another activity does not reuse the old one.
		baseActivity = null;
	}

	@Override
	public void onResume() {
		if (showLog) {
			System.out.println("===========" + "onResume" + this);
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		if (showLog) {
			System.out.println("===========" + "onStart" + this);
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		if (showLog) {
			System.out.println("===========" + "onStop" + this);
		}
		super.onStop();
	}

}
