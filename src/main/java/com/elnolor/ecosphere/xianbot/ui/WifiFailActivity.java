/*
 * Screen shown when network setup fails, offering two ways out. cancle goes back to
 * MainPageActivity with FLAG_ACTIVITY_CLEAR_TOP, which drops the setup screens above it.
 * reset_the_device and back only finish with a slide-out, which returns to the previous screen for
 * another try. initializes_Ccomponent sets the title text and styles the title bar and both
 * buttons.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.ecosphere.ui.MainPageActivity;
import com.elnolor.ecosphere.util.LogUtil;

public class WifiFailActivity extends BaseFragmentActivity {
    private RelativeLayout title;
    private TextView titleContent, titleLeft;
    private Context mContext;
    private TextView tv_peiWangShiBai;

    private Button resetDeviceBtn, cancelDeviceBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            bundle.getString("DeviceName");

        } else {
            LogUtil.i("NetWork", "1000px---->> bundle is null");
        }
        setContentView(R.layout.wifi_fail);
        initializes_Ccomponent();
    }

    /**
     * 配网失败 取消
     */
    public void cancle(View view) {
        Intent intent = new Intent();
        // With CLEAR_TOP, if MainPageActivity is already in the task, every activity above it is
        // finished and that existing instance comes to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainPageActivity.class);
        startActivity(intent);
        // Finishing also covers the case where MainPageActivity was not in the task and CLEAR_TOP
        // removed nothing.
        finish();
    }

    void initializes_Ccomponent() {
        mContext = this;
        tv_peiWangShiBai = findViewById(R.id.tv_peiWangShiBai);
        titleContent = findViewById(R.id.titleContent);
        titleLeft = findViewById(R.id.title_back);
        Drawable nav_back = getResources().getDrawable(
                R.drawable.marvelbot_back_selector);
        // Bounds must be set before setCompoundDrawables, or the back icon is drawn with zero
        // size.
        nav_back.setBounds(0, 0, nav_back.getMinimumWidth(),
                nav_back.getMinimumHeight());
        titleLeft.setCompoundDrawables(nav_back, null, null, null);

        resetDeviceBtn = findViewById(R.id.reset_divice_btn);
        cancelDeviceBtn = findViewById(R.id.cancel_device_btn);

        title = findViewById(R.id.title);

        titleContent.setText(R.string.SMARTCONFIG_FORM_TEXT04);
        title.setBackgroundResource(R.color.white_common);
        titleContent.setTextColor(mContext.getResources().getColor(
                R.color.black_233745));
        // The left and right backgrounds pair the two buttons visually, and both get the same blue
        // text.
        resetDeviceBtn.setBackgroundResource(R.drawable.button_smartconfig_left);
        resetDeviceBtn.setTextColor(mContext.getResources().getColor(
                R.color.blue_005eb8));

        cancelDeviceBtn
                .setBackgroundResource(R.drawable.button_smartconfig_right);
        cancelDeviceBtn.setTextColor(mContext.getResources().getColor(
                R.color.blue_005eb8));

    }

    public void back(View view) {// 返回
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }


    /**
     * 配网失败 配置设备
     */
    public void reset_the_device(View view) {
        // Behaves the same as back: the previous setup screen becomes visible again for a retry.
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }
}
