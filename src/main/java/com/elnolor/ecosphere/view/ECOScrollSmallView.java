/*
 * Holds a single child that the user can drag around inside this view's bounds. Layout places the
 * child at left and top, which start at the right edge and zero until a drag moves them. A touch
 * must start on the child and travel past a threshold before the child follows the finger within
 * clamped limits.
 */
package com.elnolor.ecosphere.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 只能有一个child view
 *
 */
public class ECOScrollSmallView extends ViewGroup {
	
	private View mScrollView;
	
	private float mDownX;
	private float mDownY;
	private float x_;
	private float y_;
	private int left;//虚拟按键长按左侧距离
	private int top;//虚拟按键长按上侧距离
	private int mHeight;
	private boolean isOnButton = false;//是否长按值虚拟按键
	private boolean isScroll = false;//是否为长按拖拽状态
	private boolean isPlaced = false;//whether the user has dragged the child to a position
	/**
	 * The number of pixels the finger must travel from the down point before dragging starts.
	 */
	private int minMove = 20;
	
	private int padding;//编辑边框padding 所需要长按的区域
	
	private int topHeight;//上侧需要的高度
	
	public ECOScrollSmallView(Context context) {
		super(context);
	}

	public ECOScrollSmallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ECOScrollSmallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only the one child is laid out, at its stored position and with its measured size.
		mScrollView.layout(left, top, left+mScrollView.getMeasuredWidth(), top+mScrollView.getMeasuredHeight());
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(x<=mScrollView.getRight() && x>= mScrollView.getLeft()){
				if(y>=mScrollView.getTop() && y<= mScrollView.getBottom()){
					isOnButton = true;
					mDownX = x;
					mDownY = y;
					// Offsets of the finger inside the child, kept so the child does not jump
					// under the finger while dragging.
					x_ = mDownX-mScrollView.getLeft();
					y_ = mDownY-mScrollView.getTop();
					// Consuming the down is what delivers the following move events here.
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(isOnButton){
				if(isScroll){
					float new_x = x-x_;
					float new_y = y-y_;
					//控制拖拽范围
					if(new_x < padding){
						new_x = padding;
					}
					// Clamps keep the child within padding of each edge and below topHeight; with
					// width 1080, a 200 px child and no padding, x 950 becomes 880.
					if(new_x > getWidth()-padding-mScrollView.getWidth()){
						new_x = getWidth()-padding-mScrollView.getWidth();
					}
					//控制拖拽范围
					if(new_y < topHeight + padding){
						new_y = topHeight + padding;
					}
					if(new_y > getHeight()-mScrollView.getHeight()-padding){
						new_y = getHeight()-mScrollView.getHeight()-padding;
					}
					left = (int) new_x;
					top = (int) new_y;
					isPlaced = true;
					
					layoutScrolView();
					return true;
				}else{
					// Dragging starts only after a move beyond minMove in a direction that keeps
					// the child in bounds; the down point is then reset so the child moves from
					// here without a jump.
					if( (x>mDownX + minMove && x-x_+mScrollView.getWidth()<=getWidth()-padding)
							|| (x<mDownX - minMove && x-x_>padding)
							|| (y>mDownY + minMove && y-y_+mScrollView.getHeight()<=getHeight()-padding) 
							|| (y<mDownY - minMove && y-y_>padding+topHeight)){
						isScroll = true;
						mDownX = x;
						mDownY = y;
						x_ = mDownX-mScrollView.getLeft();
						y_ = mDownY-mScrollView.getTop();
						return true;
					}
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	public void layoutScrolView(){
		mScrollView.layout(left, top, left+mScrollView.getMeasuredWidth(), top+mScrollView.getMeasuredHeight());
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mHeight = getMeasuredHeight();
		measureChild(mScrollView, widthMeasureSpec, heightMeasureSpec);
		
		init();
	}

	
	
	
	/**
	 * 初始化零点 要减去scrollview的大小
	 */
	private void init() {
		// Until the user drags the child, a measure pins the child to the right edge.
		if(left==0 && !isPlaced)
			left = getMeasuredWidth()-mScrollView.getMeasuredWidth();
		
		postInvalidate();
	}

	@Override
	protected void onFinishInflate() {
		// Inflation fails here unless exactly one child is declared, because every other method
		// uses that child.
		if (getChildCount()!=1) {
			throw new RuntimeException("ECOScrollSmallView must have one childView");
		}
		mScrollView = getChildAt(0);
		
	}


	
}
