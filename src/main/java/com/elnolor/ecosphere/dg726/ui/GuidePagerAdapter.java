/*
 * Pages endlessly through a list of drawable resource ids. It reports Integer.MAX_VALUE pages and
 * wraps each position modulo the list size. Each page is a freshly inflated layout whose image is
 * set from the list.
 */
package com.elnolor.ecosphere.dg726.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnolor.ecosphere.intl.R;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<Integer> mList;

    public GuidePagerAdapter(Context context, List<Integer> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are removed and inflated again each time, so no views are recycled.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // For example, with 3 images position 7 maps to 1. The list must be non-empty, because %
        // by zero throws ArithmeticException.
        position %= mList.size();
        View view = LayoutInflater.from(mContext).inflate(R.layout.robot_dg726_guide_item, null);
        ((ImageView) view.findViewById(com.airbnb.lottie.R.id.image)).setImageResource(mList.get(position));
        container.addView(view);

        return view;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so an identity check
        // matches them.
        return view == object;
    }
}
