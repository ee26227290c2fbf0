/*
 * Shows a network-setup hint screen that sends an analytics event, styles the back title and plays
 * a Lottie tip animation once when its view is created. An animator listener hides the replay
 * image while the animation runs and shows it when the animation ends. Tapping that image goes
 * through onClick to play(), which either pauses the animation or rewinds it and resumes. back()
 * stops the host activity's smart-config session and then asks the host to navigate back.
 */
package com.elnolor.ecosphere.netconfig.apconfig;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.lib_iot_client.IOTClient;

/**
 *
 * 新的机型网络配网帮助页面(提示页)
 * @ClassName: ApNetworkGuide2Fragment
 * 
 */
public class ApNetworkGuide2Fragment extends ApNetBaseFragment implements View.OnClickListener {

    private Button nextStep;
    private TextView titleLeft;
    private TextView text_tips;
    private ImageView replayBtn;
    private LottieAnimationView tipsAnimationView;

    public ApNetworkGuide2Fragment() {
        super();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The entry event is sent before any view lookup and is tagged with the device type class
        // taken from the host activity's device info.
        BigdataManager.getInstance().sendWifi("ROBOT_WIFI_GUIDE_ONE_RESET_ENTER", getBaseActivity().getDeviceInfo().deviceType.getCls());
        initializes_Ccomponent();
    }

    /**
     * 功能描述：根据layout中id初始化所有控件及变量
     */
    private void initializes_Ccomponent() {
        text_tips = (TextView) findViewById(R.id.text_tips);
        titleLeft = (TextView) findViewById(R.id.title_back);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // explicitly to the drawable's minimum width and height before it is attached on the left.
        Drawable drawable = getResources().getDrawable(R.drawable.marvelbot_back_selector);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleLeft.setCompoundDrawables(drawable, null, null, null);

        nextStep = (Button) findViewById(R.id.distribution_network_nextstep1);
        // The host activity's single-guide flag picks the label: a multi-page guide shows the
        // next-step text, and a single page shows the start text.
        if (!getBaseActivity().isSingleGuildePage()) {
            nextStep.setText(getString(R.string.config_net_next));
        } else {
            nextStep.setText(getString(R.string.dr930_config_net_start));
        }
        text_tips.setText(R.string.dr930_netconfiging_tips2);
        tipsAnimationView = (LottieAnimationView) findViewById(R.id.pic_tip);
        // CacheStrategy.None keeps the loaded composition out of Lottie's cache, so the raw
        // resource is parsed again each time this screen is built.
        tipsAnimationView.setAnimation(R.raw.ap_config_tips_step2, LottieAnimationView.CacheStrategy.None);
        tipsAnimationView.playAnimation();
        // Only start and end change state here: start hides the replay image and end shows it. The
        // remaining overrides just delegate to the adapter.
        tipsAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                replayBtn.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                replayBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
            }
        });

        // The fragment itself is the click listener, so replay taps reach onClick and then play().
        replayBtn = (ImageView) findViewById(R.id.replay_btn);
        replayBtn.setOnClickListener(this);
    }

    /**
     * Each tap logs the replay event, including taps that pause. It toggles playback: a running
     * animation is paused, and a stopped one is resumed. If the animation finished, its progress
     * is exactly 1f, so it is rewound to 0 and resumeAnimation plays it from the start. If it was
     * paused at 0.4, it continues from 0.4.
     */
    public void play() {
        BigdataManager.getInstance().sendWifi("ROBOT_WIFI_GUIDE_ONE_RESET_REPLAY", getBaseActivity().getDeviceInfo().deviceType.getCls());
        if (tipsAnimationView.isAnimating()) {
            tipsAnimationView.pauseAnimation();
        } else {
            if (tipsAnimationView.getProgress() == 1f) {
                tipsAnimationView.setProgress(0);
            }
            tipsAnimationView.resumeAnimation();
        }
    }

    /**
     * Toggles playback like play(), but sends no analytics event and never rewinds a finished
     * animation.
     */
    public void pause() {
        if (tipsAnimationView.isAnimating()) {
            tipsAnimationView.pauseAnimation();
        } else if (!tipsAnimationView.isAnimating()) {
            tipsAnimationView.resumeAnimation();
        }
    }
    /**
     * The smart-config session held by the host activity's configer context is stopped before the
     * host navigates back.
     */
    public void back(View view) {
        IOTClient.getInstance(GlobalApplication.instance()).StopSmartConfig(getBaseActivity().getConfigerCtx());
        getBaseActivity().back();
    }

    @Override
    public void onClick(View v) {
        // Only the replay image is routed here; any other view id falls through to default and is
        // ignored.
        switch(v.getId()) {
            case R.id.replay_btn:
                play();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ap_netconfig_fragment_hint;
    }
}
