package com.elnolor.ecosphere.purifier3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elnolor.ecosphere.intl.R;

/**
 * The curtain under the dashboard holding the air-quality curve: closed it shows only its edge, a tap
 * opens or closes it. Tinted like the title by the PM2.5 level: 0 excellent, 1 good, 2 poor; any other
 * level keeps the current tint.
 */
public class CurtainView extends FrameLayout implements View.OnClickListener {

    public CurtainView(Context context) {
        this(context, null);
    }

    public CurtainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (24 * getResources().getDisplayMetrics().density));
        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setVisibility(getChildAt(i).getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void UpdateBackgroundColor(int level) {
        if (level == 0) {
            setBackgroundResource(R.drawable.purify3_main_bg_excellent);
        } else if (level == 1) {
            setBackgroundResource(R.drawable.purify3_main_bg_good);
        } else if (level == 2) {
            setBackgroundResource(R.drawable.purify3_main_bg_poor);
        }
    }
}
