/*
 * Callbacks a host implements to supply a MAC address, video play state and type, and a one-frame
 * hook.
 */
package com.elnolor.ecosphere.anbot.ui;

public interface OnGetAnbotImpl {

	public String onGetMacAddress();

	public boolean isVideoPlay();

	public int getVideoType();

	public void throwOneFrame(int x);
}
