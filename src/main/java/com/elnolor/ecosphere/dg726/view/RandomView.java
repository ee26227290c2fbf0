/*
 * Shows a robot image with a RandomLedView ring around it, both centred, and forwards start, stop
 * and running checks to the ring. On each changed layout it sizes the image and the ring from its
 * own width. It then calls randomLedView.init with values derived from those sizes. The start,
 * stop and isRunning methods simply forward to the ring.
 */
package com.elnolor.ecosphere.dg726.view;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnolor.ecosphere.dn720.view.RandomLedView;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;

public class RandomView extends RelativeLayout {
    private ImageView robotImage;
    private RandomLedView randomLedView;
    private Context mContext;
    private final static String TAG = "RandomView";
    private int mWidth, mHeight,mRobotImgWidth,toRadius;


    public RandomView(Context context) {
        this(context, null);
    }

    public RandomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.animate_randomrobot_dg726, this, true);
        randomLedView= (RandomLedView) findViewById(R.id.randomledview) ;
        robotImage= (ImageView) findViewById(R.id.img_robot) ;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            LogUtil.i(TAG,
                    "robotImage.getWidth()="+robotImage.getWidth()+",robotImage.getHeight()="+robotImage.getHeight());
            // Only mWidth is used below, so both children are squares sized from the width.
            mWidth = getWidth();
            mHeight = getHeight();
            adjustRobotView();
            // Passes half the image width minus 10 and the ring radius, for example 90 and 104 for
            // a 220 px wide view. It also passes the LED colour, 2, 3500 and a decelerating
            // interpolator.
            randomLedView.init(mRobotImgWidth/2-10,toRadius,getResources().getColor(R.color.ledcolor),2,3500,new DecelerateInterpolator());
        }
    }

    /**
     * 修改控件大小，以适应必要的要求
     */
    private void adjustRobotView() {
        // The image is 20 px narrower than the view. For example, a view 220 px wide gives a 200
        // px image.
        LayoutParams rimLP = (LayoutParams) robotImage.getLayoutParams();
        rimLP.width = mWidth  - 20;
        rimLP.height = mWidth - 20;
        rimLP.addRule(CENTER_IN_PARENT, TRUE);
        robotImage.setLayoutParams(rimLP);

        mRobotImgWidth = rimLP.width;
        // The ring radius reaches 4 px beyond the image edge, so a 200 px image gives toRadius 104
        // and a 208 px ring.
        toRadius = mRobotImgWidth/2+4;
        LayoutParams spotLP = (LayoutParams) randomLedView.getLayoutParams();
        spotLP.width= toRadius*2;
        spotLP.height = toRadius*2;
        spotLP.addRule(CENTER_IN_PARENT, TRUE);
        randomLedView.setLayoutParams(spotLP);


    }


    /**
     * The adapter is handed to the ring animation, so its callbacks follow that animation.
     */
    public void start(AnimatorListenerAdapter adapter){
        randomLedView.start(adapter);
    }

    public boolean isRunning(){
        return randomLedView.isRunning();
    }

    public void start(){
        randomLedView.start();
    }

    public void stop(){
        randomLedView.stop();
    }

}
