/*
 * Gives list rows swipe-to-reveal delete: a leftward drag slides a row's first child left by a
 * negative margin to uncover its second child, and release snaps it open or shut. Down picks the
 * row, move sets the margin, and up settles it; all three share the row and params fields. While a
 * row is open, downs are ignored until turnToNormal runs.
 */
package com.elnolor.ecosphere.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

public class DrawerListVew extends ListView {
	private int mDownX;
	private int mDownY;
	/**
	 * Used as the content child's width, so the delete child starts pushed past the right edge.
	 */
	private int mScreenWidth;
	private LinearLayout.LayoutParams mLayoutParams;
	private ViewGroup mPointChild;
	private int mDeleteBtnWidth;
	private boolean isDeleteShown;

	public DrawerListVew(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DrawerListVew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mScreenWidth = outMetrics.widthPixels;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			performActionDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			performActionMove(ev);
			break;
		case MotionEvent.ACTION_UP:
			performActionUp();
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void performActionDown(MotionEvent ev) {
		if (!isDeleteShown) {
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
			// pointToPosition gives an adapter position, so subtracting the first visible one
			// yields a child index; off any row, getChildAt returns null.
			mPointChild = (ViewGroup) getChildAt(pointToPosition(mDownX, mDownY)- getFirstVisiblePosition());
			if (null != mPointChild) {
				// Rows must be ViewGroups with content at index 0 in LinearLayout params and a
				// fixed-width delete child at index 1.
				mDeleteBtnWidth = mPointChild.getChildAt(1).getLayoutParams().width;
				mLayoutParams = (LinearLayout.LayoutParams) mPointChild.getChildAt(0).getLayoutParams();
				mLayoutParams.width = mScreenWidth;
				mPointChild.getChildAt(0).setLayoutParams(mLayoutParams);
			}
		}
	}

	private void performActionMove(MotionEvent ev) {
		if (null == mPointChild)
			return;

		int moveX = (int) ev.getX();
		int moveY = (int) ev.getY();
		if (Math.abs(moveX - mDownX) <= Math.abs(moveY - mDownY))
			return;

		if (moveX < mDownX) {
			// The margin follows half the finger distance, capped at the button width: with width
			// 120, a 300 px drag gives -150, clamped to -120.
			int leftMargin = (moveX - mDownX) / 2;
			leftMargin = -leftMargin >= mDeleteBtnWidth ? -mDeleteBtnWidth : leftMargin;
			mLayoutParams.leftMargin = leftMargin;
			if (null != mPointChild) {
				mPointChild.getChildAt(0).setLayoutParams(mLayoutParams);
			}
		}
	}

	private void performActionUp() {
		if (null == mPointChild) return;

		// A row slid past half the button width snaps open; with width 120, a margin of -60 or
		// less opens it.
		if (-mLayoutParams.leftMargin >= mDeleteBtnWidth/2) {
			mLayoutParams.leftMargin = -mDeleteBtnWidth;
			isDeleteShown = true;
		} else {
			turnToNormal();
		}
		if (null != mPointChild) {
			mPointChild.getChildAt(0).setLayoutParams(mLayoutParams);
		}
	}

	public void turnToNormal() {
		mLayoutParams.leftMargin = 0;
		if (null != mPointChild) {
			mPointChild.getChildAt(0).setLayoutParams(mLayoutParams);
		}
		isDeleteShown = false;
	}

	public void setDeleteShown(boolean isDeleteShown) {
		this.isDeleteShown = isDeleteShown;
	}

	/**
	 * Callers can use this to skip item clicks while a row is open.
	 */
	public boolean canClick() {
		return !isDeleteShown;
	}

	
}
