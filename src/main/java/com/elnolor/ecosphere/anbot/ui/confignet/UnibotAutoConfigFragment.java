/*
 * Final screen of automatic network setup, choosing its picture and texts by type: 2 uses the
 * purrify resources and any other value the anbot ones. The finish button is enabled only while
 * the check box is ticked, and it returns to MainPageActivity with the activities above it
 * cleared. The go-config-net link falls back to manual setup. For type 2 it starts
 * MainNetConfigActivity with request code 10011, and onActivityResult closes the host activity
 * with RESULT_OK when that call returns OK. For any other type it swaps in
 * UnibotConfigNetFragment.
 */
package com.elnolor.ecosphere.anbot.ui.confignet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.RobotBase.BaseFragment;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.netconfig.MainNetConfigActivity;
import com.elnolor.ecosphere.ui.MainPageActivity;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.lib_iot_client.IOTDeviceType;

/**
 * @ClassName: UnibotAutoConfigFragment
 * @Description: 一键配网成功Fragment
 */

public class UnibotAutoConfigFragment extends BaseFragment implements View.OnClickListener {
    Button finish;
    ImageView typeImage;
    RelativeLayout typeImagelayout;
    /**
     * Set only by the one-argument constructor; a fragment made with the empty constructor keeps 0
     * and shows the anbot screen here.
     */
    private int type;//0:deebot 1:anbot 2:purrify

    @Override
    protected int getLayoutId() {
        return R.layout.unibot_auto_confignet_layout;
    }

    @SuppressLint("ValidFragment")
    public UnibotAutoConfigFragment(int type) {
        super();
        this.type=type;
    }

    public UnibotAutoConfigFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ECOActionBar actionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
        ECOActionBar titleBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
        titleBar.setTitle(getString(R.string.unibot_purrify_config_title));
        titleBar.setTitleColor(getResources().getColor(R.color.black_233745));
        titleBar.setLeftImage(R.drawable.get_back_selector, this);

        typeImage = (ImageView) findViewById(R.id.unibot_image);
        typeImagelayout = (RelativeLayout) findViewById(R.id.unibot_image_layout);

        finish = (Button) findViewById(R.id.go_next_step);
        finish.setOnClickListener(this);
        // Starts disabled and then follows the check box state through the listener below.
        finish.setEnabled(false);
        final CheckBox cb = (CheckBox) findViewById(R.id.check_box);
        TextView goConfignet = (TextView) findViewById(R.id.go_config_net);
        goConfignet.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        goConfignet.getPaint().setAntiAlias(true);// 抗锯齿
        goConfignet.setOnClickListener(this);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                finish.setEnabled(isChecked);
            }
        });
        finish.setEnabled(false);
        ViewGroup.LayoutParams layoutParams = typeImagelayout.getLayoutParams();
        // The picture area spans the screen width and keeps a 1242:1166 ratio; on a 1080 px screen
        // the height is 1080 * 1166 / 1242 = 1013 after integer division.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = layoutParams.width * 1166 / 1242;
        // Changed layout params take effect only on the next layout pass, so one is requested once
        // the view is attached.
        typeImagelayout.post(new Runnable() {
            @Override
            public void run() {
                typeImagelayout.requestLayout();
            }
        });
        int textid = R.string.unibot_anbot_auto_config_success;
        int tipid = R.string.unibot_auto_config_anbot_tip;
        int imageid = R.drawable.unibot_autoconfig_anbot;
        switch(type){
            case 2:
                imageid=R.drawable.unibot_autoconfig_purrify;
                tipid = R.string.unibot_auto_config_purrify_tip;
                textid = R.string.unibot_purrify_auto_config_success;
                break;
            default:
                break;
        }
        TextView tip = (TextView) findViewById(R.id.unibot_auto_config_tip) ;
        TextView suc = (TextView) findViewById(R.id.unibot_auto_config_finish_tip) ;
        tip.setText(tipid);
        suc.setText(textid);
        typeImage.setImageResource(imageid);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.go_next_step:
                Intent data = new Intent();
                data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // MainPageActivity gets the boolean extra "data" set to true, and
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                // MainPageActivity.
                data.putExtra("data", true);
                data.setClass(getBaseActivity(), MainPageActivity.class);
                startActivity(data);
                break;
            case R.id.go_config_net:
                if (type==2){
                    Intent intent = new Intent(getActivity(), MainNetConfigActivity.class);
                    intent.putExtra("DeviceName", getResources().getString(R.string.unibot_purrify));
                    intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_unibot_purify_x1.getCls());
                    startActivityForResult(intent, 10011);
                }else{
                    // The instructions fragment gets the same type, so its images and device name
                    // match this screen.
                    getBaseActivity().commitFragment(new UnibotConfigNetFragment(type));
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

    // 配网成功后关闭当前界面
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the purrify setup started above is acted on; any other result goes to
        // the superclass only.
        if (requestCode == 10011 && resultCode == getActivity().RESULT_OK) {
            getActivity().setResult(getActivity().RESULT_OK);
            getActivity().finish();
        }
    }
}
