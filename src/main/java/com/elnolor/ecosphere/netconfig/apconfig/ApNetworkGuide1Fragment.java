/*
 * Runs AP guide step one. It labels the next button by whether the host uses a single guide page,
 * sets the tip text, and plays the step-one Lottie animation. As in step two, an animator listener
 * hides the replay button when playback starts and shows it at the end, and replay toggles between
 * pause and resume. back(View) stops smart configuration for the host's configuration context
 * before the host navigates back.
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

public class ApNetworkGuide1Fragment extends ApNetBaseFragment implements View.OnClickListener {
	private TextView titleLeft;
	private LottieAnimationView tipsAnimationView;
	private ImageView replayBtn;
	private Button nextStep;
	private TextView text_tips;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initializes_Ccomponent();
	}

	private void initializes_Ccomponent() {
        text_tips = findViewById(R.id.text_tips);
		titleLeft = (TextView) findViewById(R.id.title_back);
		Drawable drawable = getResources().getDrawable(R.drawable.marvelbot_back_selector);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		titleLeft.setCompoundDrawables(drawable, null, null, null);

		nextStep = findViewById(R.id.distribution_network_nextstep1);

		// When the host reports a single guide page, the button shows the start label; otherwise
		// it shows the next label.
		if (getBaseActivity().isSingleGuildePage()){
			nextStep.setText(getString(R.string.dr930_config_net_start));
		}else {
			nextStep.setText(getString(R.string.config_net_next));
		}

        text_tips.setText(R.string.dr930_netconfiging_tips1);
		tipsAnimationView = findViewById(R.id.pic_tip);

        // Set with no composition caching, as in step two, so the raw resource is parsed each time
        // it is set.
        tipsAnimationView.setAnimation(R.raw.ap_config_tips_step1, LottieAnimationView.CacheStrategy.None);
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
                // Replay becomes visible only once playback ends, which gives a way to restart a
                // finished animation.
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

        replayBtn = findViewById(R.id.replay_btn);
        replayBtn.setOnClickListener(this);
	}

	public void play(){
		// Reported on every tap, before the toggle, whether the tap ends up pausing or resuming.
		BigdataManager.getInstance().sendWifi("ROBOT_WIFI_GUIDE_ONE_REPLAY",getBaseActivity().getDeviceInfo().deviceType.getCls());
		if (tipsAnimationView.isAnimating()){
			tipsAnimationView.pauseAnimation();
		}else {
			// Finished playback sits at progress 1 and is rewound to 0 first; a pause at 0.5
			// resumes from 0.5.
			if (tipsAnimationView.getProgress()==1) {
				tipsAnimationView.setProgress(0);
			}
			tipsAnimationView.resumeAnimation();
		}
	}

	/**
	 * The same toggle as play(), but it reports no event and never rewinds, so it resumes from
	 * wherever progress stands.
	 */
	public void pause(){
		if (tipsAnimationView.isAnimating()){
			tipsAnimationView.pauseAnimation();
		}else if (!tipsAnimationView.isAnimating()){
			tipsAnimationView.resumeAnimation();
		}
	}

    public void back(View view){
        // Smart configuration for the host's configer context is stopped through IOTClient first,
        // and then the host navigates back.
        IOTClient.getInstance(GlobalApplication.instance()).StopSmartConfig(getBaseActivity().getConfigerCtx());
        getBaseActivity().back();
    }

	@Override
	protected int getLayoutId() {
		return R.layout.ap_netconfig_fragment_hint;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.replay_btn){
			play();
		}
	}
}
