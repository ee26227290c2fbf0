/*
 * Lets a host supply the view for TYPE_MAP or TYPE_VIDEO, optionally for landscape, returned as
 * whatever View subtype the caller expects.
 */
package com.elnolor.ecosphere.anbot.ui;

import android.view.View;

public interface OnGetViewImpl {

	public static final int TYPE_MAP = 0;
	public static final int TYPE_VIDEO = 1;

	public <T extends View> T onGetView(int type);

	public <T extends View> T onGetView(int type, boolean isLandscape);

}
