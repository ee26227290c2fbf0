/*
 * Instruction screen shown before manual network setup, with a device picture and a blinking light
 * chosen by type (0 deebot, 1 anbot, 2 purrify). The next-step button first checks that Wi-Fi is
 * available. If it is not, the button opens SwitchWifiActivity with REQUEST_OPEN_WIFI and goes on
 * only when that returns RESULT_OK. Both paths end in goSetWifiPassword, which starts
 * DistributionNetworkConfigurationActivity with a device name that matches the type.
 */
package com.elnolor.ecosphere.anbot.ui.confignet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnolor.ecosphere.RobotBase.BaseFragment;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.WifiStatueManager;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.ecosphere.xianbot.ui.DistributionNetworkConfigurationActivity;
import com.elnolor.ecosphere.xianbot.ui.SwitchWifiActivity;

/**
 * @ClassName: UnibotConfigNetFragment
 * @Description: 配网说明Fragment
 */

public class UnibotConfigNetFragment extends BaseFragment implements View.OnClickListener {

    ImageView typeImage;
    RelativeLayout typeImagelayout;
    ImageView animImage;
    /**
     * Stays 0 when the empty constructor is used, which gives the deebot picture and the generic
     * clean name.
     */
    private int type;//0:deebot 1:anbot 2:purrify

    @Override
    protected int getLayoutId() {
        return R.layout.unibot_confignet_layout;
    }

    @SuppressLint("ValidFragment")
    public UnibotConfigNetFragment(int type) {
        super();
        this.type=type;
    }

    public UnibotConfigNetFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ECOActionBar actionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
        ECOActionBar titleBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
        titleBar.setTitle(R.string.Connection_wizard);
        titleBar.setTitleColor(getResources().getColor(R.color.black_233745));
        titleBar.setLeftImage(R.drawable.get_back_selector, this);

        typeImage = (ImageView) findViewById(R.id.unibot_image);
        typeImagelayout = (RelativeLayout) findViewById(R.id.unibot_image_layout);

        findViewById(R.id.go_next_step).setOnClickListener(this);
        
        ViewGroup.LayoutParams layoutParams = typeImagelayout.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        // Same width-filling 1242:1166 box as the success screen; for example, 1242 px wide gives
        // 1166 px high.
        layoutParams.height = layoutParams.width * 1166 / 1242;
        typeImagelayout.post(new Runnable() {
            @Override
            public void run() {
                typeImagelayout.requestLayout();
            }
        });
        animImage = (ImageView) findViewById(R.id.unibot_image_anim);
        // Blinks by alternating a transparent frame and the device's light image every 200 ms,
        // repeating because one-shot is turned off. For a type outside 0 to 2 only the transparent
        // frame exists, so nothing visible blinks.
        AnimationDrawable animationDrawable =new AnimationDrawable();
        animationDrawable.addFrame(new ColorDrawable(Color.TRANSPARENT),200);
        int imagew = R.drawable.unibot_config_deebot;
        switch(type){
            case 1:
                imagew = R.drawable.unibot_config_anbot;
                animationDrawable.addFrame(getResources().getDrawable(R.drawable.unibot_anbot_light),200);
                break;
            case 2:
                imagew = R.drawable.unibot_config_purrify;
                animationDrawable.addFrame(getResources().getDrawable(R.drawable.unibot_purrify_light),200);
                break;
            case 0:
                animationDrawable.addFrame(getResources().getDrawable(R.drawable.unibot_deebot_light),200);
                break;
            default:
                break;
        }
        typeImage.setImageResource(imagew);
        animImage.setImageDrawable(animationDrawable);
        animationDrawable.setOneShot(false);
        animationDrawable.start();
    }



    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.go_next_step:
                // The password screen needs Wi-Fi, so without it the user is first sent to turn it
                // on.
                if (!WifiStatueManager.getInstance().isWifiAvailable(getBaseActivity())){
                    Intent intent = new Intent(getBaseActivity(), SwitchWifiActivity.class);
                    startActivityForResult(intent,REQUEST_OPEN_WIFI);
                }else {
                    goSetWifiPassword();
                }
                break;
            // This id is handled as a back press through the host activity.
            case com.example.ecosphere.R.id.back:
                getBaseActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Request code for SwitchWifiActivity, matched in onActivityResult.
     */
    private final int REQUEST_OPEN_WIFI = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_OPEN_WIFI:
                // A cancelled or failed Wi-Fi step leaves the user on this screen.
                if (resultCode == Activity.RESULT_OK) {
                    goSetWifiPassword();
                }
                break;
            default:
                break;
        }
    }
    //配置网络界面
    private void goSetWifiPassword(){
        // Name passed as "DeviceName"; type 0 and any unknown value both use the generic clean
        // name.
        String name = getString(R.string.unibot_clean);
        switch (type){
            case 1:
                name = getString(R.string.unibot_anbot);
                break;
            case 2:
                name =getString(R.string.unibot_purrify);
                break;
            case 0:
            default:
                name = getString(R.string.unibot_clean);
                break;
        }
        Intent intent = new Intent(getBaseActivity(), DistributionNetworkConfigurationActivity.class);
        intent.putExtra("DeviceName", name);
        startActivity(intent);
    }
}
