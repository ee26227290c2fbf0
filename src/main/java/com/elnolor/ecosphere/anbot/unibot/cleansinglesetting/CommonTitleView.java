/*
 * Compound title bar. The constructor inflates the title bar layout into this LinearLayout, finds
 * the left icon, title text, right text and edit icon, and hides the three side views. It then
 * applies the CustomTitleView styled attributes one by one, each index choosing a text,
 * visibility, color, drawable or size to set. A side view therefore stays hidden unless its
 * visibility attribute is true. The public setters change the same child views after construction.
 */
package com.elnolor.ecosphere.anbot.unibot.cleansinglesetting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;

public class CommonTitleView extends LinearLayout {
    ImageView ivLeft;
    TextView tv_titleContent;
    private TextView tvRight;
    ImageView ivEdit;
    Context context;
    private String mTitleText = "";
    private String mtitleTextLeft = "";
    private String mTitleTextRight = "";
    private int mTitleTextColor;
    private int mTitleTextSize;

    public CommonTitleView(Context context) {
        this(context, null);
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public CommonTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With a null root, the inflated layout's own layout params are not applied, so addView
        // supplies full width and wrapped height.
        View view = LayoutInflater.from(context).inflate(R.layout.unibot_titlebar_thinner_deboot02, null, true);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Must run before the attribute loop, which writes to the child views found here.
        initComponent(view);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomTitleView, defStyle, 0);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // attr 为 CustomTitleView 属性数组中的下标
            if (attr == 10) {
                mTitleText = a.getString(attr);
                setTitle(mTitleText);
            } else if (attr == 12) {
                mtitleTextLeft = a.getString(attr);
            } else if (attr == 13) {
                mTitleTextRight = a.getString(attr);
                tvRight.setText(mTitleTextRight);
            } else if (attr == 5) {
                // A false value leaves the view INVISIBLE, which still keeps its space in the row.
                if (a.getBoolean(attr, false)) {
                    ivLeft.setVisibility(VISIBLE);
                } else {
                    ivLeft.setVisibility(INVISIBLE);
                }
            } else if (attr == 7) {
                if (a.getBoolean(attr, false)) {
                    tvRight.setVisibility(VISIBLE);
                } else {
                    tvRight.setVisibility(INVISIBLE);
                }
            } else if (attr == 1) {
                if (a.getBoolean(attr, false)) {
                    ivEdit.setVisibility(VISIBLE);
                } else {
                    ivEdit.setVisibility(INVISIBLE);
                }
            } else if (attr == 11) {
                mTitleTextColor = a.getColor(attr, Color.BLACK);
                tv_titleContent.setTextColor(mTitleTextColor);
            } else if (attr == 8) {
                // Only an explicit false clears the title view's background; true keeps the
                // layout's background.
                if (!a.getBoolean(attr, true)) {
                    findViewById(
                            com.airbnb.lottie.R.id.title)
                            .setBackgroundColor(0);
                }
            } else if (attr == 9) {
                // Without a color value, 0 is used, which is fully transparent.
                int color = a.getColor(attr, 0);
                findViewById(com.airbnb.lottie.R.id.title)
                        .setBackgroundColor(color);
            } else if (attr == 4) {
                Drawable ld = a.getDrawable(attr);
                ivLeft.setImageDrawable(ld);
            } else if (attr == 6) {
                Drawable rd = a.getDrawable(attr);
                // setCompoundDrawables draws with the drawable's current bounds, so they are set
                // to its minimum size first; otherwise it would be drawn at zero size.
                rd.setBounds(0, 0, rd.getMinimumWidth(), rd.getMinimumHeight());
                tvRight.setCompoundDrawables(rd, null, null, null);
            } else if (attr == 0) {
                Drawable ed = a.getDrawable(attr);
                ivEdit.setImageDrawable(ed);
            } else if (attr == 15) {
                Drawable ed = a.getDrawable(attr);
                ed.setBounds(0, 0, ed.getMinimumWidth(), ed.getMinimumHeight());
                tv_titleContent.setCompoundDrawables(ed, null, null, null);
            } else if (attr == 14) {
                // The default is 16sp converted to pixels, for example 32 px at a text scale of 2.
                // The size is then applied in PX units, so it is not scaled a second time.
                mTitleTextSize = a.getDimensionPixelSize(attr,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                                getResources().getDisplayMetrics())
                );
                tv_titleContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
            }
        }
        // Returns the TypedArray to the system; it must not be read after this.
        a.recycle();
    }

    private void initComponent(View view) {
        ivLeft = view.findViewById(R.id.title_back);
        tv_titleContent = view.findViewById(R.id.titleContent);
        tvRight = view.findViewById(com.example.ecosphere.R.id.right);
        ivEdit = view.findViewById(R.id.edit);

        ivLeft.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.INVISIBLE);
        ivEdit.setVisibility(View.INVISIBLE);

    }


    /**
     * 设置标题左侧图标
     */
    public void setLeftDrawable(int id) {
        ivLeft.setImageResource(id);
    }


    /**
     * Expects a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setEditVisible(int visibilitiy) {
        ivEdit.setVisibility(visibilitiy);
    }


    /**
     * 标题
     */
    public void setTitle(String title) {
        // The call is ignored if the layout had no titleContent view.
        if(tv_titleContent!=null){
            tv_titleContent.setText(title);
        }
    }
    /**
     * 设置标题的右按钮是否可以点击
     *
     */
    public void setRightBtnEnable(boolean en) {
        // Changes only whether the button can be clicked; its visibility comes from the
        // constructor's attribute.
        tvRight.setEnabled(en);
    }

}
