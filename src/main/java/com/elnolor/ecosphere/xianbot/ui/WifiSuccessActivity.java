/*
 * Success screen of network setup. It shows the device name from the "DeviceName" extra when the
 * intent has extras. It shows the remote tip unless the boolean extra "data" is true. Its button
 * returns to MainPageActivity with FLAG_ACTIVITY_CLEAR_TOP and setupNet=true.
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

public class WifiSuccessActivity extends BaseFragmentActivity {
    private RelativeLayout title;
    private TextView titleContent, titleLeft;
    private Context mContext;
    private TextView deviceNameText;
    private Button wifiSuccessBtn;
    private String deviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_success);
        // Looked up before the extras are read so that the name can be set at once.
        deviceNameText = findViewById(R.id.deviceNameTxt);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                deviceName = bundle.getString("DeviceName");
                // When extras exist but have no "DeviceName", getString returns null and the view
                // is still made visible, showing empty text.
                deviceNameText.setText(deviceName);
                deviceNameText.setVisibility(View.VISIBLE);
            }
        }
        initializes_Ccomponent();

        // "data" defaults to false, so an intent without that extra also shows the remote tip;
        // only an explicit true hides it.
        boolean islocal = getIntent().getBooleanExtra("data", false);
        if (!islocal) {
            findViewById(R.id.text_tips_remote).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the back icon is set up here; the title bar keeps its layout defaults.
     */
    void initializes_Ccomponent() {
        mContext = this;
        titleContent = findViewById(R.id.titleContent);
        titleLeft = findViewById(R.id.title_back);
        Drawable nav_back = getResources().getDrawable(R.drawable.marvelbot_back_selector);
        nav_back.setBounds(0, 0, nav_back.getMinimumWidth(), nav_back.getMinimumHeight());
        titleLeft.setCompoundDrawables(nav_back, null, null, null);

        wifiSuccessBtn = findViewById(R.id.wifisuccess_button);
        title = findViewById(R.id.title);
    }

    public void back(View view) {// 返回
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    public void wifisuccess_button(View view) {


                Intent intent = new Intent();
                // CLEAR_TOP removes the setup screens stacked above an existing MainPageActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The setupNet flag tells MainPageActivity that it was reached from a finished
                // setup.
                intent.putExtra("setupNet",true);
                intent.setClass(mContext, MainPageActivity.class);
                startActivity(intent);
                finish();

    }
}
