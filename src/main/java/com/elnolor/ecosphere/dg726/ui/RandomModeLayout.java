/*
 * A view that shows one cleaning or suction mode as an icon with a label, with a ripple ring
 * around the icon. On construction it inflates its child layout, reads a mode number from the XML
 * attributes into modeType, and picks the starting icon and text for that mode. After layout,
 * onLayout sizes the ripple view from the icon's laid-out size and centres it. Callers then set
 * its look through updateStatus. That method swaps the icon by mode and status, and it starts or
 * stops the ripple and recolours the label by status alone.
 */
package com.elnolor.ecosphere.dg726.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.dg726.helper.ButtonStatus.STATUS;
import com.elnolor.ecosphere.dn720.view.MyRippleView;
import com.elnolor.ecosphere.intl.R;

/**
 * 模式选择View
 */

public class RandomModeLayout extends RelativeLayout{

    //自动清扫类型
    private final int CLEAN_TYPE_AUTO = 0;

    //单点清扫类型
    private final int CLEAN_TYPE_SINGLE = 1;

    //沿边清扫类型
    private final int CLEAN_TYPE_BORDER = 2;

    //定点清扫类型
    private final int CLEAN_TYPE_SPOT = 3;

    //回充清扫类型
    private final int CLEAN_TYPE_GO_CHARGE = 4;

    //标准风模式
    private final int CLEAN_TYPE_WIND_STANDARD = 5;

    //强劲风模式
    private final int CLEAN_TYPE_WIND_STRONG = 6;

    private MyRippleView rippleView;
    /**
     * Mode number read from XML attribute index 0 and compared against the CLEAN_TYPE constants
     * above. It is only assigned during construction, so each instance shows one mode for its
     * whole life.
     */
    private int modeType;
    private ImageView imageView;
    private TextView textView;

    /**
     * For an instance created in code, no attributes are passed, so initTypedArray is skipped and
     * modeType stays 0, the auto mode.
     */
    public RandomModeLayout(Context context) {
        this(context, null);
    }

    public RandomModeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomModeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout is attached to this view, so the findViewById calls in initView search its
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.random_mode_dg726_layout, this, true);
        // In the layout editor the method stops after inflating, so modeType and the view fields
        // stay unset. onLayout checks isInEditMode for the same reason.
        if (isInEditMode()){
            return;
        }
        if (attrs != null) {
            initTypedArray(context, attrs);
        }
        initView();
    }

    private void initTypedArray(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RandomModeStyle);
        // Index 0 is the first attribute of RandomModeStyle. When it is absent the default is 0,
        // the auto mode.
        modeType = typedArray.getInt(0, 0);
        // The TypedArray must not be used after it is recycled, so the value is read before this
        // call.
        typedArray.recycle();
    }

    private void initView(){
        rippleView = (MyRippleView)findViewById(R.id.ripple_view);
        imageView = (ImageView)findViewById(R.id.mode_img);
        textView = (TextView)findViewById(R.id.mode_text);
        // Sets the resting icon and label for the mode. These icons match the NORMAL images in
        // updateStatus, so the view starts in its normal look.
        if(modeType == CLEAN_TYPE_AUTO){
            imageView.setImageResource(R.drawable.debot920_auto);
            textView.setText(getResources().getString(R.string.dg726_ziDong));
        }else if(modeType == CLEAN_TYPE_SINGLE){

        }else if(modeType == CLEAN_TYPE_BORDER){
            imageView.setImageResource(R.drawable.robot_dg720_border_normal);
            textView.setText(getResources().getString(R.string.dg726_yanBian));
        }else if(modeType == CLEAN_TYPE_SPOT){
            imageView.setImageResource(R.drawable.robot_dg720_fixed_normal);
            textView.setText(getResources().getString(R.string.dg726_dingDian));
        }else if(modeType == CLEAN_TYPE_GO_CHARGE){
            imageView.setImageResource(R.drawable.robot_dg720_gocharge_normal);
            textView.setText(getResources().getString(R.string.dg726_huiChong));
        }else if(modeType == CLEAN_TYPE_WIND_STANDARD){
            imageView.setImageResource(R.drawable.random_deebot_view_icon_standard_nor);
            textView.setText(getResources().getString(R.string.dg726_biaoZhun));
        }else if(modeType == CLEAN_TYPE_WIND_STRONG){
            imageView.setImageResource(R.drawable.random_deebot_view_icon_strong_nor);
            textView.setText(getResources().getString(R.string.dg726_qiangJin));
        }
        // The label starts in the same colour that updateStatus applies for NORMAL and PAUSE.
        textView.setTextColor(getResources().getColor(R.color.ibt_speed_color));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs only when the size or position changed. It runs after super.onLayout so the icon
        // already has its laid-out width and height.
        if(changed && !isInEditMode()){
            // Example: an 80x60 icon gives outRadius 60/2+10 = 40. The ripple view is then 80x80
            // and centred in this layout, and the first init argument is 80/2-10 = 30.
            int outRadius = Math.min(imageView.getWidth(), imageView.getHeight()) / 2 + 10;
            LayoutParams layoutParams = new LayoutParams(2 * outRadius, 2 * outRadius);
            layoutParams.addRule(CENTER_IN_PARENT);
            rippleView.setLayoutParams(layoutParams);
            rippleView.init(imageView.getWidth() / 2 - 10, outRadius, getResources().getColor(R.color.blue_4491d8), 2, 1000, new DecelerateInterpolator());
        }
    }

    /**
     * The icon depends on both mode and status, while the ripple and the label colour depend on
     * status alone. Only the auto mode has a PAUSE icon; other modes keep their current icon on
     * PAUSE but still stop the ripple. It uses the view fields, so it needs an instance built
     * outside edit mode.
     */
    public void updateStatus(STATUS status){
        if(modeType == CLEAN_TYPE_AUTO){
            if(status == STATUS.NORMAL){
                imageView.setImageResource(R.drawable.debot920_auto);
            }else if(status == STATUS.WATING){
                imageView.setImageResource(R.drawable.robot_dg720_auto_wait);
            }else if(status == STATUS.RESPONSE){
                imageView.setImageResource(R.drawable.debot920_auto_focus);
            }else if(status == STATUS.PAUSE){
                imageView.setImageResource(R.drawable.auto_swipe_pause);
            }
        }else if(modeType == CLEAN_TYPE_SINGLE){

        }else if(modeType == CLEAN_TYPE_BORDER){
            if(status == STATUS.NORMAL){
                imageView.setImageResource(R.drawable.robot_dg720_border_normal);
            }else if(status == STATUS.WATING){
                imageView.setImageResource(R.drawable.robot_dg720_border_wait);
            }else if(status == STATUS.RESPONSE){
                imageView.setImageResource(R.drawable.robot_dg720_border_focused);
            }
        }else if(modeType == CLEAN_TYPE_SPOT){
            if(status == STATUS.NORMAL){
                imageView.setImageResource(R.drawable.robot_dg720_fixed_normal);
            }else if(status == STATUS.WATING){
                imageView.setImageResource(R.drawable.robot_dg720_spot_wait);
            }else if(status == STATUS.RESPONSE){
                imageView.setImageResource(R.drawable.robot_dg720_fixed_focused);
            }
        }else if(modeType == CLEAN_TYPE_GO_CHARGE){
            if(status == STATUS.NORMAL){
                imageView.setImageResource(R.drawable.robot_dg720_gocharge_normal);
            }else if(status == STATUS.WATING){
                imageView.setImageResource(R.drawable.robot_dg720_gocharge_wait);
            }else if(status == STATUS.RESPONSE){
                imageView.setImageResource(R.drawable.robot_dg720_gocharge_focused);
            }
        }else if(modeType == CLEAN_TYPE_WIND_STANDARD){
            // Both wind modes show the same selected icon for WATING and RESPONSE, so for them
            // these two states differ only in ripple and colour handling below.
            if(status == STATUS.NORMAL){
                imageView.setImageResource(R.drawable.random_deebot_view_icon_standard_nor);
            }else if(status == STATUS.WATING){
                imageView.setImageResource(R.drawable.random_deebot_view_icon_standard_sel);
            }else if(status == STATUS.RESPONSE){
                imageView.setImageResource(R.drawable.random_deebot_view_icon_standard_sel);
            }
        }else if(modeType == CLEAN_TYPE_WIND_STRONG){
            if(status == STATUS.NORMAL){
                imageView.setImageResource(R.drawable.random_deebot_view_icon_strong_nor);
            }else if(status == STATUS.WATING){
                imageView.setImageResource(R.drawable.random_deebot_view_icon_strong_sel);
            }else if(status == STATUS.RESPONSE){
                imageView.setImageResource(R.drawable.random_deebot_view_icon_strong_sel);
            }
        }

        // The ripple runs only in RESPONSE. The label is blue in WATING and RESPONSE and uses the
        // normal colour in NORMAL and PAUSE. Any other status value leaves the ripple and colour
        // unchanged.
        if(status == STATUS.NORMAL){
            rippleView.stop();
            textView.setTextColor(getResources().getColor(R.color.ibt_speed_color));
        }else if(status == STATUS.WATING){
            rippleView.stop();
            textView.setTextColor(getResources().getColor(R.color.blue_4491d8));
        }else if(status == STATUS.RESPONSE){
            rippleView.start();
            textView.setTextColor(getResources().getColor(R.color.blue_4491d8));
        }else if(status == STATUS.PAUSE){
            rippleView.stop();
            textView.setTextColor(getResources().getColor(R.color.ibt_speed_color));
        }
    }
}
