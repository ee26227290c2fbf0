/*
 * Builds a title bar by inflating a layout into this LinearLayout at 50 dp tall, then configures
 * its left text, right text, title text, tv_halving view and edit icon from CustomTitleView XML
 * attributes. The constructor inflates first. It then looks up the child views and hides the left,
 * right and edit views, and only after that applies the attributes, so each attribute that is
 * present overrides those defaults. After construction, setTitle, setLeftDrawable and
 * setEditVisible change the same child views at runtime.
 */
package com.elnolor.ecosphere.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;

public class ThinnerDeebotTilteView extends LinearLayout {

    /**
     * The string and size fields record values read from the attributes; the views themselves are
     * updated directly in the switch.
     */
    private String mTitleText = "";
    private String mTitleTextRight = "";
    private String mtitleTextLeft = "";
    private int mTitleTextSize;
    private int mTitleTextColor;
    private TextView tvRight;
    TextView ivLeft,tv_titleContent,tv_halving;
    ImageView ivEdit;
    Context context;
    public ThinnerDeebotTilteView(Context context) {
        this(context, null);
    }

    public ThinnerDeebotTilteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public ThinnerDeebotTilteView(Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With a null root the attachToRoot flag has no effect, so the inflated view comes back
        // detached and is added with explicit layout params instead of any from its XML root.
        View view = LayoutInflater.from(context).inflate(R.layout.titlebar_thinner_deboot, null,true);
        // Height is 50 dp rounded by dip2px, e.g. 150 pixels at density 3.
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, dip2px(context,50));
        // Must run before the attribute loop, which dereferences the views it finds.
        initializes_Ccomponent(view);
        /**
         * 获得我们所定义的自定义样式属性
         */
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomTitleView, defStyle, 0);
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int index = typedArray.getIndex(i);
            // getIndex only yields attributes present in the XML, so absent ones keep the state set by
            // initializes_Ccomponent.
            switch (index) {
                case R.styleable.CustomTitleView_editDrawable:
                    ivEdit.setImageDrawable(typedArray.getDrawable(index));
                    break;
                case R.styleable.CustomTitleView_showEdit:
                    // INVISIBLE rather than GONE keeps the icon's space in the row; showHalving,
                    // by contrast, uses GONE and frees the space.
                    boolean ShowEdit = typedArray.getBoolean(index, false);
                    if (ShowEdit) {
                        ivEdit.setVisibility(View.VISIBLE);
                    } else {
                        ivEdit.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.styleable.CustomTitleView_halvingColor:
                    tv_halving.setBackgroundColor(typedArray.getColor(index, 0));
                    break;
                case R.styleable.CustomTitleView_showHalving:
                    boolean showHalving = typedArray.getBoolean(index, true);
                    if (showHalving) {
                        tv_halving.setVisibility(View.VISIBLE);
                    } else {
                        tv_halving.setVisibility(View.GONE);
                    }
                    break;
                case R.styleable.CustomTitleView_leftDrawable:
                    Drawable dru = typedArray.getDrawable(index);
                    // setCompoundDrawables draws with the drawable's bounds, so they are first set
                    // to its minimum size. The rightDrawable and titleDrawable cases and setLeftDrawable do the same.
                    dru.setBounds(0, 0, dru.getMinimumWidth(), dru.getMinimumHeight());
                    ivLeft.setCompoundDrawables(dru, null, null, null);
                    break;
                case R.styleable.CustomTitleView_showLeft:
                    boolean showLeft = typedArray.getBoolean(index, false);
                    if (showLeft)
                        ivLeft.setVisibility(View.VISIBLE);
                    else
                        ivLeft.setVisibility(View.INVISIBLE);
                    break;
                case R.styleable.CustomTitleView_rightDrawable:
                    Drawable dr = typedArray.getDrawable(index);
                    dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                    tvRight.setCompoundDrawables(dr, null, null, null);
                    break;
                case R.styleable.CustomTitleView_showRight:
                    boolean showRight = typedArray.getBoolean(index, false);
                    if (showRight)
                        tvRight.setVisibility(View.VISIBLE);
                    else
                        tvRight.setVisibility(View.INVISIBLE);
                    break;
                case R.styleable.CustomTitleView_showTitleBackground:
                    boolean showBackground = typedArray.getBoolean(index, true);
                    // Color 0 is fully transparent, which clears the title background.
                    if (!showBackground)
                        findViewById(com.airbnb.lottie.R.id.title).setBackgroundColor(0);
                    break;
                case R.styleable.CustomTitleView_titleBackgroundColor:
                    findViewById(com.airbnb.lottie.R.id.title).setBackgroundColor(typedArray.getColor(index, 0));
                    break;
                case R.styleable.CustomTitleView_titleText:
                    mTitleText = typedArray.getString(index);
                    setTitle(mTitleText);
                    break;
                case R.styleable.CustomTitleView_titleContentColor:
                    mTitleTextColor = typedArray.getColor(index, Color.BLACK);
                    tv_titleContent.setTextColor(mTitleTextColor);
                    break;
                case R.styleable.CustomTitleView_leftText:
                    mtitleTextLeft = typedArray.getString(index);
                    ivLeft.setText(mtitleTextLeft);
                    break;

                case R.styleable.CustomTitleView_rightText:
                    mTitleTextRight = typedArray.getString(index);
                    tvRight.setText(mTitleTextRight);
                    break;
                case R.styleable.CustomTitleView_titleTextSize:
                    // The fallback is 16 sp converted to pixels, and the size is applied in raw
                    // pixels so it is not scaled a second time.
                    mTitleTextSize = typedArray.getDimensionPixelSize(index, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
                    tv_titleContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
                    break;
                case R.styleable.CustomTitleView_titleDrawable:
                    Drawable drawable = typedArray.getDrawable(index);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//给要显示的图片设置边界，如果不设置，就不会显示图片
                    tv_titleContent.setCompoundDrawables(drawable, null, null, null);
                    break;
            }
        }
        // recycle returns the TypedArray for reuse, so it must come after the last read from it.
        typedArray.recycle();
    }

    private void initializes_Ccomponent(View view) {
        ivLeft = (TextView) view.findViewById(R.id.title_back);
        tv_halving = (TextView)view.findViewById(R.id.tv_halving);
        tv_titleContent = (TextView)view.findViewById(R.id.titleContent);
        tvRight = (TextView) view.findViewById(com.example.ecosphere.R.id.right);
        ivEdit = (ImageView)view.findViewById(R.id.edit);
        // All three start INVISIBLE and become visible only through showLeft, showRight or
        // showEdit set to true, or through setEditVisible for the icon.
        ivLeft.setVisibility(INVISIBLE);
        tvRight.setVisibility(INVISIBLE);
        ivEdit.setVisibility(INVISIBLE);
    }
    /**
     * Same bounds step as the leftDrawable attribute; an id that is not a drawable resource throws
     * Resources.NotFoundException.
     */
    public void setLeftDrawable(int id){
        Drawable dru = getResources().getDrawable(id);
        dru.setBounds(0, 0, dru.getMinimumWidth(), dru.getMinimumHeight());
        ivLeft.setCompoundDrawables(dru, null, null, null);
    }
    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setEditVisible(int visible){
        ivEdit.setVisibility(visible);
    }

    /**
     * 设置标题文本
     */
    public void setTitle(String title) {
        // Guards against findViewById having returned null for the title view; the attribute loop
        // calls this only after initializes_Ccomponent has run.
        if (tv_titleContent != null) {
            tv_titleContent.setText(title);
        }
    }
    /**
     * Adds 0.5 before truncating to round to nearest: 50 dp at density 2.625 gives 131.25 + 0.5,
     * truncated to 131.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
