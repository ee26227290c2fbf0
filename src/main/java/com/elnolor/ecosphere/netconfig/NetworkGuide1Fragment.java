/*
 * Shows the first setup-guide screen, with an image and hint taken from the hosting activity's
 * device info and a blinking light overlay for two specific device names. onViewCreated stores the
 * device name, and then initializes_Ccomponent binds the views and picks the image layout. The
 * next button only gets its label here. back hands navigation to the activity.
 */
package com.elnolor.ecosphere.netconfig;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.lib_iot_client.IOTDeviceType;

/**
 * 配网第一步
 */
public class NetworkGuide1Fragment extends NetBaseFragment {

    private Context mContext;

    private TextView titleContent, titleLeft;

    private String deviceName;

    private ImageView tipImg;

    private RelativeLayout title;

    private LinearLayout network01;

    private Button nextStep;

    private TextView text_tips;

    private ImageView animImage;

    private RelativeLayout relativeLayout;

    private ImageView pic_unibot_tip;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initializes_Ccomponent, which compares it with string resources.
        deviceName = getBaseActivity().getDeviceName();
        initializes_Ccomponent();
    }

    private void initializes_Ccomponent() {
        mContext = getActivity();

        network01 = (LinearLayout) this.findViewById(R.id.network01);

        titleContent = (TextView) this.findViewById(R.id.titleContent);

        text_tips = (TextView) this.findViewById(R.id.text_tips);

        titleLeft = (TextView) this.findViewById(R.id.title_back);
        Drawable drawable = getResources().getDrawable(R.drawable.marvelbot_back_selector);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleLeft.setCompoundDrawables(drawable, null, null, null);

        tipImg = (ImageView) this.findViewById(R.id.pic_tip);

        nextStep = (Button) this.findViewById(R.id.distribution_network_nextstep1);

        title = (RelativeLayout) findViewById(R.id.title);

        animImage = (ImageView) findViewById(R.id.animImage);
        relativeLayout = (RelativeLayout) findViewById(R.id.unibot_relativeLayou);
        pic_unibot_tip = (ImageView) findViewById(R.id.pic_unibot_tip);


        nextStep.setText(getString(R.string.config_net_next));

        // guide1 is a drawable resource id, and 0 leaves the layout's default images in place.
        if (getBaseActivity().getDeviceInfo().guide1 != 0) {

            // The name is matched against localized string resources. Both matching devices show
            // the overlay layout, with guide1 in pic_unibot_tip and their own light drawable
            // blinking over it. Every other device hides the overlay and puts guide1 in pic_tip.
            if (getString(R.string.unibot_clean).equals(deviceName)) {
                relativeLayout.setVisibility(View.VISIBLE);
                pic_unibot_tip.setImageResource(getBaseActivity().getDeviceInfo().guide1);
                startAnimation(R.drawable.unibot_deebot_light);

            } else if (getString(R.string.unibot_purrify).equals(deviceName)) {
                relativeLayout.setVisibility(View.VISIBLE);
                pic_unibot_tip.setImageResource(getBaseActivity().getDeviceInfo().guide1);
                startAnimation(R.drawable.unibot_purrify_light);

            } else {
                relativeLayout.setVisibility(View.GONE);
                tipImg.setImageResource(getBaseActivity().getDeviceInfo().guide1);
            }
        }


        // A value of 0 keeps the hint text from the layout; any other value is used as a string
        // resource id.
        if (getBaseActivity().getDeviceInfo().guide1hint != 0) {
            text_tips.setText(getString(getBaseActivity().getDeviceInfo().guide1hint));
        }

        // Compares the enum constant directly; DR930 gets a 17sp hint text size.
        if (getBaseActivity().getDeviceInfo().deviceType == IOTDeviceType.ECO_DEVICE_DR930) {
            text_tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        }
    }

    /**
     * Builds a looping two-frame animation of a transparent frame for 200 ms and then the given
     * drawable for 200 ms, so the light blinks with a 400 ms period. setOneShot(false) makes it
     * repeat.
     */
    private void startAnimation(int source) {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(new ColorDrawable(0), 200);
        animationDrawable.addFrame(getResources().getDrawable(source), 200);
        animImage.setImageDrawable(animationDrawable);
        animationDrawable.setOneShot(false);
        animationDrawable.start();
    }

    public void back(View f) {
        getBaseActivity().back();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.netconfig_fragment_hint;
    }
}
