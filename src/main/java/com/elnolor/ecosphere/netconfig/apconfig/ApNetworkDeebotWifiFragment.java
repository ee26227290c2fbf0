/*
 * Runs AP guide step two. On view creation it reports an enter event, fills the title and tip
 * text, and plays a Lottie tip animation. An animator listener ties the replay button to playback,
 * hiding it when playback starts and showing it at the end. Tapping replay goes through onClick to
 * play(), which toggles between pause and resume and rewinds a finished animation. back(View)
 * hands navigation to the host activity.
 */
package com.elnolor.ecosphere.netconfig.apconfig;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;

public class ApNetworkDeebotWifiFragment extends ApNetBaseFragment implements View.OnClickListener {
    private TextView titleContent;
    private TextView titleLeft;
    private LottieAnimationView tipsAnimationView;
    private ImageView replayBtn;
    private TextView text_tips;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reported on each view creation, before any view lookup, and tagged with the device
        // type's class value.
        BigdataManager.getInstance().sendWifi("ROBOT_WIFI_GUIDE_TWO_ENTER",getBaseActivity().getDeviceInfo().deviceType.getCls());
        initializes_Ccomponent();
    }

    private void initializes_Ccomponent() {
        // Looks up views on mMainView directly, which is the same root that
        // ApNetBaseFragment.findViewById searches.
        text_tips = mMainView.findViewById(R.id.text_tips);
        titleContent = (TextView) mMainView.findViewById(R.id.titleContent);
        titleLeft = (TextView) mMainView.findViewById(R.id.title_back);
        Drawable drawable = getResources().getDrawable(R.drawable.marvelbot_back_selector);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleLeft.setCompoundDrawables(drawable, null, null, null);
        text_tips.setText(getString(R.string.network_debotwifi_config_tips));
        titleContent.setText(getString(R.string.config_net_connect_wlan));
        tipsAnimationView = findViewById(R.id.pic_tip);

        // CacheStrategy.None keeps this animation out of Lottie's composition cache, so it is
        // parsed each time it is set.
        tipsAnimationView.setAnimation(R.raw.ap_config_tips2, LottieAnimationView.CacheStrategy.None);
        tipsAnimationView.playAnimation();

        tipsAnimationView.addAnimatorListener(new AnimatorListenerAdapter(){

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                replayBtn.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Showing replay only after the end lets the user restart a finished animation.
                replayBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // The remaining overrides only call the adapter's empty defaults and change
                // nothing.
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

        replayBtn = findViewById(R.id.replay_btn);
        replayBtn.setOnClickListener(this);
    }

    public void back(View view){
        getBaseActivity().back();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ap_netconfig_fragment_hint;
    }

    @Override
    public void onClick(View v) {
        // Only replay_btn is registered with this listener; any other id is ignored.
        if (v.getId() == R.id.replay_btn){
            play();
        }
    }

    public void play(){
        BigdataManager.getInstance().sendWifi("ROBOT_WIFI_GUIDE_TWO_REPLAY",getBaseActivity().getDeviceInfo().deviceType.getCls());
        // Works as a toggle: a running animation is paused, and an idle one resumes from its
        // current progress.
        if (tipsAnimationView.isAnimating()){
            tipsAnimationView.pauseAnimation();
        }else {
            // Progress 1 means playback reached the end, so it is rewound to 0 before resuming; a
            // pause at 0.4 instead resumes from 0.4.
            if (tipsAnimationView.getProgress()==1) {
                tipsAnimationView.setProgress(0);
            }
            tipsAnimationView.resumeAnimation();
        }
    }
}
