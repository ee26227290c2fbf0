/*
 * A custom compound view for one robot mode button. It inflates an icon, a label and a ripple
 * view, then picks the starting icon and label from the modeType attribute set in XML. Later, it
 * swaps the icon, the ripple animation and the label colour as updateStatus reports button states.
 * Construction runs init, which reads the attribute and sets up the child views. onLayout then
 * sizes and configures the ripple around the icon once the icon's measured size is known.
 * updateStatus relies on both steps, because it uses the child views and the modeType they set.
 */
package com.elnolor.ecosphere.dn720.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.dn720.helper.ButtonStatus;
import com.elnolor.ecosphere.dn720.view.MyRippleView;
import com.elnolor.ecosphere.intl.R;

public class RandomModeLayout extends RelativeLayout {

    /**
     * These mode codes are compared with the integer read from the RandomModeStyle attribute, so
     * they must match the values that attribute takes in XML. Code 0 (auto) is also the result
     * when the attribute is absent.
     */
    private final int CLEAN_TYPE_AUTO = 0;
    private final int CLEAN_TYPE_SINGLE = 1;
    private final int CLEAN_TYPE_BORDER = 2;
    private final int CLEAN_TYPE_SPOT = 3;
    private final int CLEAN_TYPE_GO_CHARGE = 4;
    private final int CLEAN_TYPE_WIND_STANDARD = 5;
    private final int CLEAN_TYPE_WIND_STRONG = 6;
    /**
     * Set at most once, in initTypedArray, and never changed afterwards. It selects the branch in
     * both initView and updateStatus.
     */
    private int modeType;
    private MyRippleView rippleView;
    private ImageView imageView;
    private TextView textView;

    public RandomModeLayout(Context context) {
        this(context, null);
    }

    public RandomModeLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Both shorter constructors delegate here, so init runs exactly once whether the view is
     * created from code or from XML.
     */
    public RandomModeLayout(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {
        // The children are attached to this layout itself (attachToRoot is true), which is why the
        // later findViewById calls on this view can find them.
        LayoutInflater.from(context).inflate(R.layout.random_mode_layout, this, true);
        // In the layout editor this returns before attributes are read or children are looked up,
        // so the child fields stay null. onLayout checks isInEditMode for this reason.
        if (isInEditMode()) {
            return;
        }
        // When the view is created from code without attributes, modeType keeps its default 0, so
        // the view shows the auto icon and label.
        if (attributeSet != null) {
            initTypedArray(context, attributeSet);
        }
        initView();
    }

    private void initTypedArray(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RandomModeStyle);
        // Index 0 is the first attribute in the RandomModeStyle group, and the default 0 maps to
        // auto. The array is recycled right after the read because TypedArray instances are pooled
        // and must not be used once recycled.
        modeType = typedArray.getInt(0, 0);
        typedArray.recycle();
    }

    private void initView() {
        // These lookups must come after the inflate in init. The chain below then picks the
        // initial icon and label; a modeType outside 0 to 6 matches no branch and changes neither.
        rippleView = (MyRippleView) findViewById(R.id.ripple_view);
        imageView = (ImageView) findViewById(R.id.mode_img);
        textView = (TextView) findViewById(R.id.mode_text);
        //自动
        if (modeType == CLEAN_TYPE_AUTO) {
            imageView.setImageResource(R.drawable.debot920_auto);
            textView.setText(getResources().getString(R.string.random_deebot_btn_auto));
        } else if (modeType == CLEAN_TYPE_SINGLE) {
            // single mode keeps the inflated defaults
        } else if (modeType == CLEAN_TYPE_BORDER) {
            //沿边
            imageView.setImageResource(R.drawable.robot_dg720_border_normal);
            textView.setText(getResources().getString(R.string.random_deebot_btn_border));
        } else if (modeType == CLEAN_TYPE_SPOT) {
            //定点模式
            imageView.setImageResource(R.drawable.robot_dg720_fixed_normal);
            textView.setText(getResources().getString(R.string.random_deebot_btn_spot));
        } else if (modeType == CLEAN_TYPE_GO_CHARGE) {
            // 回充
            imageView.setImageResource(R.drawable.robot_dg720_gocharge_normal);
            textView.setText(getResources().getString(R.string.random_deebot_btn_go_charging));
        } else if (modeType == CLEAN_TYPE_WIND_STANDARD) {
            // 标准
            imageView.setImageResource(R.drawable.random_deebot_view_icon_standard_nor);
            textView.setText(getResources().getString(R.string.random_deebot_state_standart));
        } else if (modeType == CLEAN_TYPE_WIND_STRONG) {
            // 强力
            imageView.setImageResource(R.drawable.random_deebot_view_icon_strong_nor);
            textView.setText(getResources().getString(R.string.random_deebot_state_max));
        }
        // This runs for every mode, including single and unknown values, so each button starts in
        // the same text colour that updateStatus restores for NORMAL and PAUSE.
        textView.setTextColor(getResources().getColor(R.color.ibt_speed_color));


    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The ripple geometry depends on the icon's measured size, which exists only after layout,
        // so it is recomputed only when the bounds changed. The edit-mode check is needed because
        // the child fields are null in the editor.
        if (changed && !isInEditMode()) {
            // This is half the icon's shorter side plus 10. For example, an 80x60 icon gives 60/2
            // + 10 = 40, so the ripple view becomes an 80x80 square centred in this layout.
            int max = Math.min(imageView.getWidth(), imageView.getHeight()) / 2 + 10;
            LayoutParams params1 = new LayoutParams(max * 2, max * 2);
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            rippleView.setLayoutParams(params1);
            // The first argument uses the icon width rather than the shorter side. For the 80x60
            // icon it is 80/2 - 10 = 30, passed along with max (40), the blue colour, 2, 1000 and
            // a decelerating interpolator.
            rippleView.init(imageView.getWidth() / 2 - 10, max, getResources().getColor(R.color.blue_4491d8),
                    2, 1000, new DecelerateInterpolator());
        }
    }

    /**
     * Sets the icon from the mode and the status. Then, regardless of mode, it starts or stops the
     * ripple and sets the label colour; only RESPONSE starts the ripple. It uses the child views,
     * so it must only be called after init has run outside edit mode.
     */
    public void updateStatus(ButtonStatus.STATUS status) {
        //自动
        if (modeType == CLEAN_TYPE_AUTO) {
            if (status == ButtonStatus.STATUS.NORMAL) {
                imageView.setImageResource(R.drawable.debot920_auto);
            } else if (status == ButtonStatus.STATUS.WATING) {
                imageView.setImageResource(R.drawable.robot_dg720_auto_wait);
            } else if (status == ButtonStatus.STATUS.RESPONSE) {
                imageView.setImageResource(R.drawable.debot920_auto_focus);
            } else if (status == ButtonStatus.STATUS.PAUSE) {
                // Only auto mode has a pause icon. On PAUSE, the other modes keep whatever icon
                // they last showed, although the ripple and colour chain below still resets them.
                imageView.setImageResource(R.drawable.auto_swipe_pause);
            }
        } else if (modeType == CLEAN_TYPE_SINGLE) {
            // single mode keeps its current icon
        } else if (modeType == CLEAN_TYPE_BORDER) {
            //沿边
            if (status == ButtonStatus.STATUS.NORMAL) {
                imageView.setImageResource(R.drawable.robot_dg720_border_normal);
            } else if (status == ButtonStatus.STATUS.WATING) {
                imageView.setImageResource(R.drawable.robot_dg720_border_wait);
            } else if (status == ButtonStatus.STATUS.RESPONSE) {
                imageView.setImageResource(R.drawable.robot_dg720_border_focused);
            }
        } else if (modeType == CLEAN_TYPE_SPOT) {
            // 定点
            if (status == ButtonStatus.STATUS.NORMAL) {
                imageView.setImageResource(R.drawable.robot_dg720_fixed_normal);
            } else if (status == ButtonStatus.STATUS.WATING) {
                imageView.setImageResource(R.drawable.robot_dg720_spot_wait);
            } else if (status == ButtonStatus.STATUS.RESPONSE) {
                imageView.setImageResource(R.drawable.robot_dg720_fixed_focused);
            }
        } else if (modeType == CLEAN_TYPE_GO_CHARGE) {
            // 回充
            if (status == ButtonStatus.STATUS.NORMAL) {
                imageView.setImageResource(R.drawable.robot_dg720_gocharge_normal);
            } else if (status == ButtonStatus.STATUS.WATING) {
                imageView.setImageResource(R.drawable.robot_dg720_gocharge_wait);
            } else if (status == ButtonStatus.STATUS.RESPONSE) {
                imageView.setImageResource(R.drawable.robot_dg720_gocharge_focused);
            }

        } else if (modeType == CLEAN_TYPE_WIND_STANDARD) {
            //标准
            if (status == ButtonStatus.STATUS.NORMAL) {
                imageView.setImageResource(R.drawable.random_deebot_view_icon_standard_nor);
            } else if (status == ButtonStatus.STATUS.WATING) {
                // Both wind modes use the same selected icon for WATING and RESPONSE, so for them
                // the two states differ only in the ripple and nothing else.
                imageView.setImageResource(R.drawable.random_deebot_view_icon_standard_sel);
            } else if (status == ButtonStatus.STATUS.RESPONSE) {
                imageView.setImageResource(R.drawable.random_deebot_view_icon_standard_sel);
            }
        } else if (modeType == CLEAN_TYPE_WIND_STRONG) {
            //强力
            if (status == ButtonStatus.STATUS.NORMAL) {
                imageView.setImageResource(R.drawable.random_deebot_view_icon_strong_nor);
            } else if (status == ButtonStatus.STATUS.WATING) {
                imageView.setImageResource(R.drawable.random_deebot_view_icon_strong_sel);
            } else if (status == ButtonStatus.STATUS.RESPONSE) {
                imageView.setImageResource(R.drawable.random_deebot_view_icon_strong_sel);
            }
        }
        //波纹
        if (status == ButtonStatus.STATUS.NORMAL) {
            // A null status, or one not listed in these chains, changes neither the icon nor the
            // ripple nor the colour.
            rippleView.stop();
            textView.setTextColor(getResources().getColor(R.color.ibt_speed_color));
        } else if (status == ButtonStatus.STATUS.WATING) {
            rippleView.stop();
            textView.setTextColor(getResources().getColor(R.color.blue_4491d8));
        } else if (status == ButtonStatus.STATUS.RESPONSE) {
            rippleView.start();
            textView.setTextColor(getResources().getColor(R.color.blue_4491d8));
        } else if (status == ButtonStatus.STATUS.PAUSE) {
            rippleView.stop();
            textView.setTextColor(getResources().getColor(R.color.ibt_speed_color));
        }
    }
}
