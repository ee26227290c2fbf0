/*
 * Notifies an optional listener on every touch-down and consumes that down, so the rest of the
 * gesture is delivered here. Other events, and downs when no listener is set, go to
 * RelativeLayout's own handling.
 */
package com.elnolor.ecosphere.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 点击监听view
 *
 */
public class ECOTouchView extends RelativeLayout {

	OnTouchViewListener mOnTouchViewListener;

	public ECOTouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ECOTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ECOTouchView(Context context) {
		super(context);
	}

	public interface OnTouchViewListener{
		public void onTouchListener();
	}
	
	/**
	 * Passing null turns the notification off again.
	 */
	public void setmOnTouchViewListener(OnTouchViewListener mOnTouchViewListener) {
		this.mOnTouchViewListener = mOnTouchViewListener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(mOnTouchViewListener!=null){
				mOnTouchViewListener.onTouchListener();
				return true;
			}
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}
}
