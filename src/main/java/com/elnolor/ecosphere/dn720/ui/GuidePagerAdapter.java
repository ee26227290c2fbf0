/*
 * Feeds a ViewPager an endless loop of full-page images taken from a list of drawable resource
 * ids.
 */
package com.elnolor.ecosphere.dn720.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnolor.ecosphere.intl.R;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
    private List<Integer> mList;
    private Context mContext;

    public GuidePagerAdapter(Context context, List<Integer> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // Reporting Integer.MAX_VALUE pages lets the pager scroll almost without end, while
        // instantiateItem wraps each position back into the list.
        return Integer.MAX_VALUE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With three images, position 7 maps to index 1. The list must not be empty, because
        // modulo by zero throws ArithmeticException.
        position %= mList.size();
        View view = LayoutInflater.from(mContext).inflate(R.layout.robot_dn720_guide_item, null);
        ImageView imageView = (ImageView) view.findViewById(com.airbnb.lottie.R.id.image);
        imageView.setImageResource(mList.get(position));
        container.addView(view);
        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity and destroyItem can remove it directly.
        return view;
    }
}
