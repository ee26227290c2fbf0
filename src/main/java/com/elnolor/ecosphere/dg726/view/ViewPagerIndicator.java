/*
 * Draws a centred horizontal row of dot images, one per page, with the selected page shown by a
 * different drawable. Each setter clears the row and calls draw to rebuild it, because draw only
 * appends dots. sum and selected are the state these methods share, and getDistance measures the
 * spacing between the first two dots.
 */
package com.elnolor.ecosphere.dg726.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnolor.ecosphere.intl.R;

public class ViewPagerIndicator extends LinearLayout {

	private Context context;
	private int sum = 0;
	private int	selected = 0;
	private int selected_id = R.drawable.icon_banner_dot_over;
	private int	unselected_id = R.drawable.icon_banner_dot;

	public ViewPagerIndicator(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public void init() {
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setLength(int length) {
		removeAllViews();
		// Changing the length always resets the selection to the first dot.
		this.sum = length;
		this.selected = 0;
		draw();
	}

	public void setSelected(int selected) {
		removeAllViews();
		// Wraps the index: with sum 4, an index of 6 selects dot 2. When sum is 0 the index
		// becomes 0, which avoids a modulo by zero. A negative index keeps a negative remainder
		// and matches no dot.
		this.selected =  (sum == 0 ? 0 : selected % sum) ;
		draw();
	}

	public void setSelected(int selected, int selected_id, int unselected_id) {
		removeAllViews();
		this.selected_id = selected_id;
		this.unselected_id = unselected_id;
		this.selected =  (sum == 0 ? 0 : selected % sum) ;
		draw();
	}

	public void draw() {
		for (int i = 0; i < sum; i++) {
			ImageView icon = new ImageView(context);
			// Each dot is a 50 x 50 px box with 15 px padding on each side.
			icon.setLayoutParams(new LinearLayout.LayoutParams(50, 50));
			icon.setPadding(15, 0, 15, 0);
			if (i == selected) {
				icon.setImageDrawable(getResources().getDrawable(selected_id));
			} else {
				icon.setImageDrawable(getResources().getDrawable(unselected_id));
			}
			this.addView(icon);
		}
	}
	public float getDistance(){
		// Needs at least two dots, because getChildAt returns null past the end. The result is the
		// x spacing between adjacent dots.
		return this.getChildAt(1).getX()-this.getChildAt(0).getX();
	}
	public int getSelected(){
		return selected;
	}
	public int getSum(){
		return sum;
	}
}
