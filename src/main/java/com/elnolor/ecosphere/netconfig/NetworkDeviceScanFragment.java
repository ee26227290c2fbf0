/*
 * Shows a spinning progress image while smart configuration runs for the selected device, and
 * offers a confirmation dialog for leaving. onViewCreated binds the views and starts the rotation.
 * It then reads the device type, shows the smart-config tips in place of the AP tips, and asks the
 * hosting activity to start smart config with that type. onBack only shows the dialog; the
 * listeners passed in decide what happens next.
 */
package com.elnolor.ecosphere.netconfig;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.IOTDeviceType;

public class NetworkDeviceScanFragment extends NetBaseFragment {

    private static final String TAG = "NetworkDeviceScanF";

    private Context mContext;

    private ImageView roundProgressBar;

    private TextView titleContent, titleLeft;

    private RelativeLayout title;

    private IOTDeviceType type;
    private Animation rotate;

    private TextView text_tips;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        text_tips = (TextView) findViewById(R.id.text_tips);
        // Called on the activity before startSmartCogfig, at the start of view setup.
        getBaseActivity().setFinalmOperateSeriaNo();
        initializes_Ccomponent();
        // initializes_Ccomponent does not read type, but startSmartCogfig below needs it, so it is
        // read here before config starts.
        type = getBaseActivity().getDeviceInfo().deviceType;
        LogUtil.i(TAG, "=== StartSmartConfig:" + type);
        findViewById(R.id.tips4ap).setVisibility(View.GONE);
        findViewById(R.id.tips4smart).setVisibility(View.VISIBLE);
        getBaseActivity().startSmartCogfig(type);
    }

    void initializes_Ccomponent() {
        mContext = getActivity();

        titleContent = (TextView) this.findViewById(R.id.titleContent);

        titleLeft = (TextView) this.findViewById(R.id.title_back);
        Drawable drawable = getResources().getDrawable(R.drawable.marvelbot_back_selector);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleLeft.setCompoundDrawables(drawable, null, null, null);

        title = (RelativeLayout) findViewById(R.id.title);
        title.setBackgroundResource(R.color.white_common);

        titleContent.setTextColor(mContext.getResources().getColor(R.color.black_233745));

        roundProgressBar = (ImageView) this.findViewById(R.id.roundProgressBar);

        // A LinearInterpolator keeps the rotation speed constant; starting it here makes the
        // spinner run as soon as the view is set up.
        rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        roundProgressBar.startAnimation(rotate);
    }

    public void onBack(View.OnClickListener okListener, View.OnClickListener cancelListener) {
        // Shows the tip with an empty title; the cancel and OK labels are both colored
        // blue_005eb8, and both caller listeners are passed through unchanged.
        AnimationDialog.getInstance().showTip("", R.style.tip_title_text_style, R.color.black,
                getString(R.string.config_net_cancel_hint), getString(R.string.random_deebot_btn_cancel), R.color.blue_005eb8,
                getString(R.string.random_deebot_btn_ok), R.color.blue_005eb8,mContext,
                okListener, cancelListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.netconfig_fragment_scan;
    }
}
