package com.obrinex.permissions.dialog;

/**
 * Dynamic Permission Listener, gives an empty default for onDenyAsk of PermissionListener
 */
public abstract class DynamicPermissionListener implements PermissionListener {
	/**
	 * Permission denied, can still be requested again
	 */
	@Override
	public void onDenyAsk() {

	}

}
