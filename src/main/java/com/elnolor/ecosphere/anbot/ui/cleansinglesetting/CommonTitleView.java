/*
 * Custom title bar that inflates a fixed layout 50 dp high and applies the CustomTitleView
 * attributes to its left icon, title text, right text and edit icon. Those three side elements
 * start invisible and show only when their show attribute is true or a caller changes them. Public
 * setters adjust the icon, the title, the edit visibility and the right button's enabled state
 * after construction.
 */
package com.elnolor.ecosphere.anbot.ui.cleansinglesetting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.ElnolorUtil;

public class CommonTitleView extends LinearLayout {
	
	
	private String mTitleText = "";
	private String mTitleTextRight = "";
	private String mtitleTextLeft = "";
	private int mTitleTextSize;
	private int mTitleTextColor;
	Context context;
	
	ImageView ivLeft;
	TextView tv_titleContent;
	private TextView tvRight;
	ImageView ivEdit;
	
	public CommonTitleView(Context context ) {
		this(context, null);
	}
	
	public CommonTitleView(Context context,AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	@SuppressLint("NewApi")
	public CommonTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context,attrs,defStyleAttr);
		// Converts 50 dp to pixels for the bar height and adds the inflated view across the full
		// width at that height.
		int height = ElnolorUtil.dp2px(getContext(), 50);
		View view = LayoutInflater.from(context).inflate(R.layout.titlebar_thinner_deboot02, null, true);
		addView(view,LayoutParams.MATCH_PARENT,height);//自定义View中的元素
		initComponent(view);
		// indices into R.styleable.CustomTitleView
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomTitleView, defStyleAttr, 0);
		int n = array.getIndexCount();
		for ( int i = 0; i <n ; i++) {
			// The raw index is matched against positions in R.styleable.CustomTitleView; indices 2
			// and 3 fall to default and are ignored.
			int attr = array.getIndex(i);
			switch (attr) {
				case 0: // edit drawable
					ivEdit.setImageDrawable(array.getDrawable(attr));
					break;
				case 1: // show edit drawable
					if (array.getBoolean(attr, false)) {
						ivEdit.setVisibility(VISIBLE);
					}else ivEdit.setVisibility(INVISIBLE);
					break;
				case 4: // left drawable
					ivLeft.setImageDrawable(array.getDrawable(attr));
					// Left text is only stored in mtitleTextLeft and is not shown by this view.
					break;
				case 5: // show left drawable
					if (array.getBoolean(attr, false)) {
						ivLeft.setVisibility(VISIBLE);
					}else ivLeft.setVisibility(INVISIBLE);
					break;
				case 6: // right drawable
					Drawable drawable=array.getDrawable(attr);
					// setCompoundDrawables draws nothing without bounds, so the drawable is first
					// sized to its minimum width and height.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tvRight.setCompoundDrawables(drawable, null, null, null);
					break;
				case 7: // show right drawable
					if (array.getBoolean(attr, false)) {
						tvRight.setVisibility(VISIBLE);
					}else tvRight.setVisibility(INVISIBLE);
					break;
				case 10: // title content
					mTitleText = array.getString(attr);
					setTitle(mTitleText);
					break;
				case 11: // title text color
					mTitleTextColor = array.getColor(attr, Color.BLACK);
					tv_titleContent.setTextColor(mTitleTextColor);
					break;
				case 12: // left text
					mtitleTextLeft = array.getString(attr);
					break;
				case 13: // right text
					mTitleTextRight = array.getString(attr);
					tvRight.setText(mTitleTextRight);
					break;
				case 14: // title text size
					// When no size is given, the default is 16 sp converted to pixels, for example
					// 32 px at a density of 2. It is applied in PX units so it is not scaled
					// twice.
					mTitleTextSize = array.getDimensionPixelSize(attr,
							(int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_SP, 16, getResources()
											.getDisplayMetrics()));
					tv_titleContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
					break;
				case 9: // title background color
					findViewById(R.id.title).setBackgroundColor(array.getColor(attr, 0));
				break;
				case 15: // title content drawable
					Drawable imgDrawable = array.getDrawable(attr);
					imgDrawable.setBounds(0, 0, imgDrawable.getMinimumWidth(), imgDrawable.getMinimumHeight());
					tv_titleContent.setCompoundDrawables(imgDrawable, null, null, null);
					
					break;
				case 8: // title background status
					// The default is true, so only an explicit false clears the bar's background
					// to transparent colour 0.
					if(!array.getBoolean(attr, true)){
						findViewById(R.id.title).setBackgroundColor(0);
					}
					break;
				default :
					break;
			}

		}
		// The TypedArray is recycled once all attributes are read, as the framework requires.
		array.recycle();
	}
	
	private void initComponent(View view) {
		ivLeft = (ImageView) view.findViewById(R.id.title_back);
		tv_titleContent =  (TextView) view.findViewById(R.id.titleContent);
		tvRight = (TextView) view.findViewById(R.id.right);
		ivEdit = (ImageView) view.findViewById(R.id.edit);
		
		// Hiding all three elements here makes them appear only when the attribute loop or a
		// caller turns them on.
		ivLeft.setVisibility(INVISIBLE);
		tvRight.setVisibility(INVISIBLE);
		ivEdit.setVisibility(INVISIBLE);
	}
	
	
	public void setLeftDrawable(int res) {
		ivLeft.setImageResource(res);
	}
	
	public void setEditVisible(int visibility) {
		ivEdit.setVisibility(visibility);
	}
	
	public void setTitle(String title) {
		if (tv_titleContent != null) {
			tv_titleContent.setText(title);
		}
	}
	
	 public void setRightBtnEnable(boolean enable) {
		 tvRight.setEnabled(enable);
	 }
	 
	 
	 
}
