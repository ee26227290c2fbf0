/*
 * A permission explanation dialog that lists one row per PermissionItem and shows either a single
 * button or a pair of cancel and settings buttons. The layout is inflated in the constructor, so
 * the chainable setters can fill the title, buttons and rows before show(). Setting the single
 * button switches the bottom area to the single-button container, while either two-button setter
 * switches it to the two-button container, so the last button setter called decides which one is
 * visible. onCreate then fixes the window width to the screen width less a margin on each side.
 */
package com.obrinex.permissions.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinex.permissions.R;
import com.obrinex.permissions.bean.PermissionItem;
import com.obrinex.permissions.utils.SizeUtils;

import java.util.Collections;
import java.util.Set;

/**
 * 权限说明弹框，可显示单按钮或双按钮

 */

public class PermissionDialog extends Dialog {

    private Context mContext;
    private LayoutInflater mInflater;

    private Button mNextBtn;
    private TextView mTitleTxt;
    private LinearLayout mContentLL;

    /**
     * Two alternative button containers; showSingle and showTwo each make one visible and hide the
     * other.
     */
    private LinearLayout mSingleLl;
    private LinearLayout mTwoLl;
    private Button mTwoCancelBtn;
    private Button mTwoGoSetBtn;

    public PermissionDialog(@NonNull Context context) {
        this(context, R.style.RDialog);
    }

    public PermissionDialog(@NonNull Context context,
                            int themeResId) {
        super(context, themeResId);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        View dialogView = mInflater.inflate(R.layout.dialog_permission, null);
        initView(dialogView);
        this.setContentView(dialogView);
    }

    private void initView(View dialogView) {
        mNextBtn = (Button) dialogView.findViewById(R.id.btn_next);
        mTitleTxt = (TextView) dialogView.findViewById(R.id.tv_title);
        mContentLL = (LinearLayout) dialogView.findViewById(R.id.ll_content);

        mSingleLl = (LinearLayout) dialogView.findViewById(R.id.ll_single);
        mTwoLl = (LinearLayout) dialogView.findViewById(R.id.ll_two);
        mTwoGoSetBtn = (Button) dialogView.findViewById(R.id.btn_two_gosetting);
        mTwoCancelBtn = (Button) dialogView.findViewById(R.id.btn_two_cancel);
    }

    public PermissionDialog setTitle(String textContent) {
        mTitleTxt.setText(textContent);
        return this;
    }

    public PermissionDialog setNextBtn(String textContent, android.view.View.OnClickListener listener) {
        showSingle();
        mNextBtn.setText(textContent);
        mNextBtn.setOnClickListener(listener);
        return this;
    }

    /**
     * Calling this or setTwoGoSetting hides the single-button container, so mixing it with
     * setNextBtn leaves only whichever kind was set last visible.
     */
    public PermissionDialog setTwoCancle(String textContent, View.OnClickListener listener) {
        showTwo();
        mTwoCancelBtn.setText(textContent);
        mTwoCancelBtn.setOnClickListener(listener);
        return this;
    }

    public PermissionDialog setTwoGoSetting(String textContent, View.OnClickListener listener) {
        showTwo();
        mTwoGoSetBtn.setText(textContent);
        mTwoGoSetBtn.setOnClickListener(listener);
        return this;
    }


    private void showSingle() {
        mSingleLl.setVisibility(View.VISIBLE);
        mTwoLl.setVisibility(View.GONE);
    }

    private void showTwo() {
        mSingleLl.setVisibility(View.GONE);
        mTwoLl.setVisibility(View.VISIBLE);
    }

    public PermissionDialog setCancelables(boolean cancelable) {
        this.setCancelable(cancelable);
        this.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public PermissionDialog setPermissonItems(Set<PermissionItem> permissionItems) {
        // A null or empty set dismisses the dialog, and null is then replaced by an empty set so
        // the loop and divider code below still run.
        if (permissionItems == null || permissionItems.isEmpty()) dismiss();
        if (permissionItems == null) permissionItems = Collections.emptySet();
        // Clearing first makes repeated calls replace the rows instead of appending to them.
        mContentLL.removeAllViews();//移除当前的所有View
        View subView = null;
        ImageView imageView = null;
        TextView permissonTxt = null;
        TextView contentTxt = null;
        LinearLayout.LayoutParams layparams = null;
        for (PermissionItem item : permissionItems) {
            // Items with resource id -1, which generatePermissionItem returns for permissions it
            // has no text for, get no row.
            if (item.getResId() == -1) continue;
            subView = mInflater.inflate(R.layout.item_permission, null, false);
            imageView = (ImageView) subView.findViewById(R.id.iv_icon);
            permissonTxt = (TextView) subView.findViewById(R.id.tv_title);
            contentTxt = (TextView) subView.findViewById(R.id.tv_content);
            imageView.setImageResource(item.getResId());
            permissonTxt.setText(item.getTitle());
            contentTxt.setText(item.getDescript());
            layparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mContentLL.addView(subView, layparams);
        }
        // A 1 px full-width line in color_line is appended after the rows on every call, even when
        // no row was added.
        subView = new View(mContext);
        subView.setBackgroundColor(mContext.getResources().getColor(R.color.color_line));
        layparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        mContentLL.addView(subView, layparams);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_40);
        // Same sizing as GpsDialog: screen width minus twice the margin, with the height following
        // the content.
        params.width = SizeUtils.getWindowWidth(mContext) - 2 * margin;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
