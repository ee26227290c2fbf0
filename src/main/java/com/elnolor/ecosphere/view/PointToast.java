/*
 * A Toast subclass that adds nothing; show just calls Toast.show.
 */
package com.elnolor.ecosphere.view;

import android.content.Context;
import android.widget.Toast;

public class PointToast extends Toast {

	public PointToast(Context context) {
		super(context);
	}
	
	@Override
	public void show() {
		super.show();
	}
}
