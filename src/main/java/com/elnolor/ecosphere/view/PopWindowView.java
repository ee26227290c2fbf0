/*
 * A focusable popup showing two time labels from a layout. It measures itself once at construction
 * so the showUp methods can place it above an anchor view, and it can dim the host activity while
 * open.
 */
package com.elnolor.ecosphere.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;

public class PopWindowView extends PopupWindow {
	
	private View parentView ;
	private TextView timeText1;
	private TextView timeText2;
	private int popupHeight;
	private int popupWidth;
	
	@SuppressWarnings("deprecation")
	public PopWindowView(Context context) {		
		super(context);
		initView(context);	
		setPopConfig();
	}
	
	private void initView(Context context) {
		parentView = View.inflate(context  , R.layout.times_pop_layout, null);
		timeText1 = (TextView) parentView.findViewById(R.id.time_1);
		timeText2 = (TextView) parentView.findViewById(R.id.time_2);
		timeText1.setSelected(true);
		setContentView(parentView);
	}
	
	/**
	 * Dims the whole activity window. The dismiss listener set here restores full opacity when the
	 * popup closes, replacing any listener set before.
	 */
	public void setBackgroundAlpha(Activity activity,float bgAlpha){
	    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
	    lp.alpha = bgAlpha;
	    activity.getWindow().setAttributes(lp);
	    
	    setOnDismissListener(() -> setBackgroundAlpha(activity,1f));
	 
	}
	
	@SuppressWarnings("deprecation")
	private void setPopConfig(){
		this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);	
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);	
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setOutsideTouchable(true);
		
		// Measuring before the popup is shown gives its size, which showUp and showUp2 need for
		// placement.
		parentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		popupHeight = parentView.getMeasuredHeight();
		popupWidth = parentView.getMeasuredWidth();
		
	}
	
	public void showUp(View parent){
		int [] location = new int [2];
		parent.getLocationOnScreen(location);
		// Gravity 0 makes x and y absolute screen coordinates. The popup is centred on the
		// anchor's left edge with its bottom at the anchor's top. For an anchor at (400,800) and a
		// 200x100 popup, it shows at (300,700).
		showAtLocation(parent, 0, location[0]-popupWidth/2 ,  location[1] - popupHeight);
	}
	
	public void showUp2(View parent){
		int [] location = new int [2];
		parent.getLocationOnScreen(location);
		// Uses half the anchor's screen x, not its centre.
		showAtLocation(parent, 0, location[0]/2 ,  location[1] - popupHeight);
	}
	
	public TextView getTimeText1() {
		return timeText1;
	}
	
	public TextView getTimeText2() {
		return timeText2;
	}

}
