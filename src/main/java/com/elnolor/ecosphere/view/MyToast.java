/*
 * A Toast whose makeText builds its own centred TextView on a dark background. The toast is half
 * the screen wide and sits near the bottom.
 */
package com.elnolor.ecosphere.view;

import android.app.ActionBar;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.intl.R;

public class MyToast extends Toast {

	public MyToast(Context context) {
		super(context);
	}

	@Override
	public void show() {
		super.show();
	}
	
	public static MyToast makeText(Context context, CharSequence text, int duration){
		
		MyToast toast = new MyToast(context);
		DisplayMetrics metrics = context.getResources()
		.getDisplayMetrics();
		
		TextView view = new TextView(context);
		view.setBackgroundResource(R.drawable.black_bg_sharp);
		// Padding and bottom offset are density-scaled: at density 2, the 15 dp padding is 30 px
		// and the 75 dp offset is 150 px above the bottom.
		int padding = (int) (15*metrics.density);
		view.setPadding(padding, padding, padding, padding);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(metrics.widthPixels/2, ActionBar.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		view.setLayoutParams(lp);
		view.setMinimumWidth(metrics.widthPixels/2);
		view.setGravity(Gravity.CENTER);
		view.setText(text);
		
		toast.setView(view);
		toast.setDuration(duration);
		toast.setGravity(Gravity.BOTTOM, 0, (int) (75*metrics.density));
		return toast;
	}

}
