/*
 * Builds a 50 dp high title bar in code: a centered title, a square image button pinned left, and
 * a right-aligned horizontal row that collects buttons and texts in the order the add methods are
 * called. Every constructor reaches init, which creates these three children once, so the setters
 * and add methods work any time after construction. Each added right item keeps the id and click
 * listener the caller passes, so callers can find or handle it later.
 */
package com.elnolor.ecosphere.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.ElnolorUtil;

public class ECOActionBar extends RelativeLayout {

	private ImageButton leftButton;
	private LinearLayout rightLayout;
	private TextView titleView;
	private int height;

	public ECOActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ECOActionBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ECOActionBar(Context context) {
		this(context, null);
	}

	/**
	 * Height is computed once here and reused as the bar height, the left button's square size and
	 * the right row's height, so changing it resizes all of them together.
	 */
	private void init() {
		height = ElnolorUtil.dp2px(getContext(), 50);// 50dp 高度
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

		titleView = new TextView(getContext());
		titleView.setId(R.id.action_bar_title_content);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleView.setTextColor(Color.WHITE);
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The title is centered in the whole bar, not between the side views, so it stays centered
		// however many right items are added.
		lp2.addRule(CENTER_IN_PARENT);
		addView(titleView, lp2);

		leftButton = new ImageButton(getContext());
		leftButton.setBackgroundResource(R.drawable.button_background_bg);
		leftButton.setScaleType(ImageView.ScaleType.CENTER);
		leftButton.setId(com.example.ecosphere.R.id.back);
		// The button is a square whose side equals the bar height.
		LayoutParams lp1 = new LayoutParams(height, height);
		lp1.addRule(ALIGN_PARENT_LEFT);
		addView(leftButton, lp1);

		rightLayout = new LinearLayout(getContext());
		// The width wraps its content, so the row grows leftward from the right edge as items are
		// added.
		LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		lp3.addRule(ALIGN_PARENT_RIGHT);
		rightLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(rightLayout, lp3);

	}

	/***************** set title *******************/
	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	public void setTitleColor(ColorStateList colorList) {
		titleView.setTextColor(colorList);
	}

	/***************** add right buttons *******************/

    public void setTitleStyleBold(boolean fakeFold){
        // Uses the paint's fake bold, which thickens the drawn text without changing the typeface.
        titleView.getPaint().setFakeBoldText(fakeFold);
    }
	/**
	 * 
	 * @param imgId
	 *            button图片Id
	 * @param btnId
	 *            button的id
	 * @param clickListener
	 */
	public void addRightButton(int imgId, int btnId, OnClickListener clickListener){
		ImageButton btn = new ImageButton(getContext());
		btn.setBackgroundResource(R.drawable.button_background_bg);
		btn.setScaleType(ImageView.ScaleType.CENTER);
		btn.setId(btnId);
		btn.setOnClickListener(clickListener);
		btn.setImageResource(imgId);
		// Each image button is a square of bar height, placed after the items added before it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(height, height);
		rightLayout.addView(btn, lp);
	}
	/**
	 * 
	 * @param btnText
	 *            button文字的资源Id
	 * @param btnId
	 *            button的id
	 * @param txtSize
	 *            文字大小(sp)
	 * @param txtColor
	 *            文字颜色
	 * @param clickListener
	 */
	public void addRightButton(int btnText, int btnId,
                               int txtSize, int txtColor,
                               OnClickListener clickListener){
		Button btn = new Button(getContext());
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn.setId(btnId);
		// The text argument is a string resource id, resolved here.
		btn.setText(getContext().getResources().getString(btnText));
		btn.setTextColor(txtColor);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
		btn.setOnClickListener(clickListener);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rightLayout.addView(btn, lp);
	}

	/**
	 * 
	 * @param txtId
	 *            button的文字
	 * @param btnId
	 *            button的id
	 * @param clickListener
	 */
	public void addRightText(int txtId, int btnId,
			OnClickListener clickListener) {
		TextView txtView = new TextView(getContext());
		txtView.setBackgroundResource(R.drawable.button_background_bg);
		txtView.setId(btnId);
		txtView.setOnClickListener(clickListener);
		txtView.setText(txtId);
		txtView.setGravity(Gravity.CENTER_VERTICAL);
		txtView.setTextColor(getContext().getResources().getColor(R.color.titleColor));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// A 10 px right margin spaces this text from the next item or the bar edge.
		lp.setMargins(0, 0, 10, 0);
		rightLayout.addView(txtView, lp);
	}

	/**
	 * Works like addRightText, but with 16 sp bold text in another color and a 20 px right margin.
	 */
	public void addRightText2(int txtId, int btnId,
			OnClickListener clickListener) {
		TextView txtView = new TextView(getContext());
		txtView.setBackgroundResource(R.drawable.button_background_bg);
		txtView.setId(btnId);
		txtView.setOnClickListener(clickListener);
		txtView.setText(txtId);
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txtView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		txtView.setGravity(Gravity.CENTER_VERTICAL);
		txtView.setTextColor(getContext().getResources().getColor(R.color.blue_005eb8));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.setMargins(0, 0, 20, 0);
		rightLayout.addView(txtView, lp);
	}

	/***************** set left button *******************/

	public void setLeftImage(int imageId, OnClickListener clickListener) {
		// The button exists from init with no image or listener until this is called.
		leftButton.setImageResource(imageId);
		leftButton.setOnClickListener(clickListener);
	}

	/**
	 * Replaces the drawable background set in init with a plain color.
	 */
	public void setLeftBtnBackColor(int backColor){
		leftButton.setBackgroundColor(backColor);
	}

}
