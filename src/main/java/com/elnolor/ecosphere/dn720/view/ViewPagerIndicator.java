/*
 * Row of dot images marking a pager's current page. setLength sets the dot count and resets the
 * selection to the first dot, setSelected picks the highlighted dot and may swap both drawables,
 * and each clears the row and redraws every dot.
 */
package com.elnolor.ecosphere.dn720.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnolor.ecosphere.intl.R;

public class ViewPagerIndicator extends LinearLayout {
    private int sum = 0;
    private int selected = 0;
    private int selected_id = R.drawable.icon_banner_dot_over;
    private int unselected_id = R.drawable.icon_banner_dot;
    private Context context;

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

    /**
     * Initialized, the default central alignment, horizontal
     */
    public void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Existing dots are removed here, so draw() shows exactly sum dots.
     */
    public void setLength(int sum) {
        this.sum = sum;
        selected = 0;
        this.removeAllViews();
        this.draw();
    }

    public void setSelected(int selected) {
        this.removeAllViews();
        // The index wraps by modulo, e.g. 4 with 3 dots selects dot 1; a count of zero selects 0
        // to avoid dividing by zero. A negative index stays negative, so no dot is highlighted.
        this.selected = sum == 0 ? 0 : selected % sum;
        this.draw();
    }

    public void setSelected(int selected, int selected_id, int unselected_id) {
        this.removeAllViews();
        this.selected_id = selected_id;
        this.unselected_id = unselected_id;
        this.selected = sum == 0 ? 0 : selected % sum;
        this.draw();
    }

    /**
     * Appends dots without removing old ones; callers clear the row first.
     */
    public void draw() {
        for (int i = 0; i < sum; i++) {
            ImageView view = new ImageView(context);
            // Each dot is 50 by 50 px with 15 px padding on both sides.
            view.setLayoutParams(new LinearLayout.LayoutParams(50, 50));
            view.setPadding(15, 0, 15, 0);
            if (i == selected) {
                view.setImageDrawable(this.getResources().getDrawable(selected_id));
            } else {
                view.setImageDrawable(this.getResources().getDrawable(unselected_id));
            }
            addView(view);
        }
    }

    public float getDistance() {
        // Needs at least two laid-out dots; with fewer, getChildAt returns null and this throws.
        return getChildAt(1).getX() - getChildAt(0).getX();
    }

    public int getSelected() {
        return selected;
    }

    public int getSum() {
        return sum;
    }

}
