/*
 * Wi-Fi step of network setup: it asks the user to join Wi-Fi and can open the system Wi-Fi
 * settings. When the user confirms, it checks through WifiStatueManager that Wi-Fi is available.
 * The "DeviceName" extra picks the exit. With no name, the screen returns RESULT_OK to its caller
 * and finishes. With a name, it starts DistributionNetworkConfigurationActivity, passes the name
 * on, and finishes. If Wi-Fi is not available, a dialog is shown and the screen stays open.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.common.DialogHelper;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.WifiStatueManager;
import com.elnolor.ecosphere.view.ThinnerDeebotTilteView;

public class SwitchWifiActivity extends BaseFragmentActivity {
    private RelativeLayout title;
    private TextView titleContent, titleLeft;
    private Context mContext;
    private Button smartConfigBtn01, smartConfigBtn02;
    private LinearLayout network01;
    private ImageView pic_tip;// 提示图片
    private TextView text_tips;
    /**
     * Null when the intent has no extras or no "DeviceName" key, and in that case connedBtn
     * returns a result instead of moving forward.
     */
    private String deviceName;
    private ThinnerDeebotTilteView thinnerTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            LogUtil.i("NetWork", "1000px---->>" + (bundle.getString("DeviceName")));
            deviceName = bundle.getString("DeviceName");
        } else {
            LogUtil.i("NetWork", "1000px---->> bundle is null");
        }

        // The layout is set after the extras are read but before initializes_Ccomponent, whose
        // lookups need it.
        setContentView(R.layout.distribution_network);
        initializes_Ccomponent();
    }

    /**
     * Reuses the general network-setup layout and turns it into its Wi-Fi form: it hides the
     * next-step button, shows the switch-Wi-Fi block, and sets the tip image, the hint and the
     * title.
     */
    void initializes_Ccomponent() {
        mContext = this;
        titleContent = findViewById(R.id.titleContent);
        titleLeft = findViewById(R.id.title_back);
        Drawable nav_back = getResources().getDrawable(
                R.drawable.marvelbot_back_selector);
        // setCompoundDrawables draws with the drawable's own bounds, so without this setBounds
        // call the back icon would have zero size.
        nav_back.setBounds(0, 0, nav_back.getMinimumWidth(),
                nav_back.getMinimumHeight());
        titleLeft.setCompoundDrawables(nav_back, null, null, null);
        title = findViewById(R.id.title);
        smartConfigBtn01 = findViewById(R.id.smartconfig_btn01);
        smartConfigBtn02 = findViewById(R.id.smartconfig_btn02);
        network01 = findViewById(R.id.network01);

        pic_tip = findViewById(R.id.pic_tip);
        pic_tip.setImageResource(R.drawable.webconfig_xianbo_wifi);
        text_tips = findViewById(R.id.text_tips);
        text_tips.setText(getString(R.string.SMARTCONFIG_HINT01));
        findViewById(R.id.distribution_network_nextstep1).setVisibility(View.GONE);
        findViewById(R.id.linear_switchwifi).setVisibility(View.VISIBLE);
        thinnerTitleView = findViewById(R.id.thinnerDeebotTilteView);
        thinnerTitleView.setTitle(getString(R.string.SMARTCONFIG_WIFI_HINT03));
    }

    public void back(View view) {// 返回
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    public void goConnWifi(View view) {// 去连接wifi
        openWifi();
    }

    public void connedBtn(View view) {// 已连接wifi

        // Checked at tap time, because the user may come back from the system settings without
        // having joined a network.
        if (WifiStatueManager.getInstance().isWifiAvailable(
                getApplicationContext())) {


            if (deviceName == null) {
                // RESULT_OK reaches the caller only if this screen was started for a result.
                setResult(RESULT_OK);
                finish();
            } else {
                Intent nextIntent = new Intent(mContext, DistributionNetworkConfigurationActivity.class);
                nextIntent.putExtra("DeviceName", deviceName);
                startActivity(nextIntent);
                // Finishing here means that pressing back on the next step skips this screen.
                finish();
            }

        } else {
            (new DialogHelper(SwitchWifiActivity.this))
                    .showDialog_wifi_not_conned();
        }
    }

    private void openWifi() {
        // This string is the action of Settings.ACTION_WIFI_SETTINGS, which opens the system Wi-Fi
        // list.
        Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
        startActivity(wifiSettingsIntent);
    }
}
