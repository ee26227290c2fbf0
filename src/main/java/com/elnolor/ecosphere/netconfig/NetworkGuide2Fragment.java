/*
 * Shows the second setup-guide screen, with the guide2 image and hint taken from the hosting
 * activity's device info, in the same layout as the first guide. When guide2 is 0,
 * initializes_Ccomponent calls the activity's next() during setup, which moves past this screen.
 * Views are looked up on mMainView. back hands navigation to the activity.
 */
package com.elnolor.ecosphere.netconfig;

import android.content.Context;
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

public class NetworkGuide2Fragment extends NetBaseFragment {

    private Context mContext;

    private TextView titleContent;
    private TextView titleLeft;

    private String deviceName;

    private ImageView tipImg;

    private RelativeLayout title;

    private LinearLayout network01;

    private Button nextStep;

    private TextView text_tips;

    private IOTDeviceType type;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initializes_Ccomponent, which checks it for DR930.
        type = getBaseActivity().getDeviceInfo().deviceType;
        deviceName = getBaseActivity().getDeviceName();
        initializes_Ccomponent();
    }

    private void initializes_Ccomponent() {
        mContext = getActivity();

        tipImg = (ImageView) mMainView.findViewById(R.id.pic_tip);

        text_tips = (TextView) mMainView.findViewById(R.id.text_tips);

        network01 = (LinearLayout) mMainView.findViewById(R.id.network01);

        titleContent = (TextView) mMainView.findViewById(R.id.titleContent);

        titleLeft = (TextView) mMainView.findViewById(R.id.title_back);
        Drawable drawable = getResources().getDrawable(R.drawable.marvelbot_back_selector);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleLeft.setCompoundDrawables(drawable, null, null, null);

        nextStep = (Button) mMainView.findViewById(R.id.distribution_network_nextstep1);

        title = (RelativeLayout) mMainView.findViewById(R.id.title);

        if (getBaseActivity().getDeviceInfo().guide2 != 0) {
            tipImg.setImageResource(getBaseActivity().getDeviceInfo().guide2);
        } else {
            // No guide image exists for this device, so the flow advances at once. The lines below
            // still run against this fragment's views afterwards.
            getBaseActivity().next();
        }

        // A value of 0 keeps the layout's hint text; any other value is used as a string resource
        // id.
        if (getBaseActivity().getDeviceInfo().guide2hint != 0) {
            text_tips.setText(getString(getBaseActivity().getDeviceInfo().guide2hint));
        }

        // DR930 gets a 17sp hint text size, as on the first guide screen.
        if (type == IOTDeviceType.ECO_DEVICE_DR930) {
            text_tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        }
    }

    public void back(View f) {
        getBaseActivity().back();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.netconfig_fragment_hint;
    }
}
