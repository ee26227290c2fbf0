/*
 * Robot image with a RandomLedView ring around it. After each changed layout the image becomes a
 * square 20 px narrower than this view, the ring is sized just larger, and the LED view is
 * initialised with radii from the image width; start, stop and isRunning pass straight to the LED
 * view.
 */
package com.elnolor.ecosphere.dn720.view;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;

public class RandomView  extends RelativeLayout {


    private static final String TAG = RandomView.class.getSimpleName();

    private Context mContext;
    private RandomLedView randomLedView;
    private ImageView robotImage;
    private int mRobotImgWidth;
    private int mHeight;
    private int mWidth;
    private int toRadius;

    public RandomView(Context context) {
        this(context, null);
    }

    public RandomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.animate_randomrobot, this, true);
        randomLedView = (RandomLedView)findViewById(R.id.randomledview);
        robotImage = (ImageView)findViewById(R.id.img_robot);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed){
            LogUtil.i(TAG, "robotImage.getWidth()=" + robotImage.getWidth() + ",robotImage.getHeight()="+ robotImage.getHeight());
            mWidth = getWidth();
            mHeight = getHeight();
            adjustRobotView();
            // Must follow adjustRobotView, which computes mRobotImgWidth and toRadius; a 120 px
            // wide view gives a 100 px image, start radius 40, end radius 54 and a 108 px ring.
            randomLedView.init(mRobotImgWidth/2-10, toRadius, getResources().getColor(R.color.ledcolor), 2, 3500, new DecelerateInterpolator());
        }
    }

    private void adjustRobotView() {
        //initialize robotImage
        RelativeLayout.LayoutParams params = (LayoutParams) robotImage.getLayoutParams();
        // Both sides come from the width, so the image is square whatever this view's height.
        params.width = mWidth - 20;
        params.height = mWidth - 20;
        params.addRule(CENTER_IN_PARENT);
        robotImage.setLayoutParams(params);

        //initialize randomLedView
        mRobotImgWidth  = params.width;
        // Ring radius reaches 4 px beyond the image edge; its diameter is twice that.
        toRadius = mRobotImgWidth/2+4;
        RelativeLayout.LayoutParams randomParams = (LayoutParams)randomLedView.getLayoutParams();
        randomParams.width = toRadius*2;
        randomParams.height = toRadius*2;
        randomParams.addRule(CENTER_IN_PARENT);
        randomLedView.setLayoutParams(randomParams);
    }


    public void start(AnimatorListenerAdapter adapter){
        randomLedView.start(adapter);
    }

    public boolean isRunning() {
        return randomLedView.isRunning();
    }

    public void start(){
        randomLedView.start();
    }

    public void stop(){
        randomLedView.stop();
    }

}
