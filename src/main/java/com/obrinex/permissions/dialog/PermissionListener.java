package com.obrinex.permissions.dialog;

/**
 * 动态申请权限的监听回调，主要是返回申请结果
 */
public interface PermissionListener {
	/**
	 * get Permisssion
	 */
	void onGrant();

	/**
	 * Permission denied, can still be requested again
	 */
	void onDenyAsk();

	/**
	 * Permission denied and will no longer be asked for
	 */
	void onDenyNotAsk();

}
