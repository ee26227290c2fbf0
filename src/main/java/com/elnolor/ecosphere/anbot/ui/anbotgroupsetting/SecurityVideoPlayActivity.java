/*
 * Plays a local video full screen under a title overlay. A touch toggles the overlay, and a shown
 * overlay hides itself three seconds later. The file path and title arrive as the intent extras
 * data and title. Playback starts only if the file exists, and when it ends the overlay and a play
 * button reappear so the video can be restarted.
 */
package com.elnolor.ecosphere.anbot.ui.anbotgroupsetting;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;

import java.io.File;

public class SecurityVideoPlayActivity extends BaseFragmentActivity implements View.OnClickListener{
	private MyVideoView videoView;
	private long startTime;
	private String URi;
	private String title;
	private RelativeLayout relativeLayout;
	private ImageButton pause;
	/**
	 * Message 1 hides the overlay. It is posted with a 3000 ms delay whenever the overlay is shown
	 * by touch or playback resumes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				relativeLayout.setVisibility(View.GONE);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.security_video_play_activity);
		startTime = System.currentTimeMillis();
		URi = getIntent().getStringExtra("data");
		title = getIntent().getStringExtra("title");
		// initView must run after setContentView and before the listeners below, because they use
		// the overlay and button it looks up.
		initView();
		MediaController mediaController = new MediaController(this);

		File file = new File(URi);
		if (file.exists()) {
			// 设置路径
			videoView.setVideoPath(file.getAbsolutePath());
			videoView.setMediaController(mediaController);
			mediaController.setMediaPlayer(videoView);
			videoView.requestFocus();
			videoView.start();
		}
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (!mp.isLooping()) {
					pause.setVisibility(View.VISIBLE);
					relativeLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void initView() {
		videoView = (MyVideoView) findViewById(R.id.videoView);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		TextView tvTitle = (TextView) findViewById(R.id.titleTxt);
		tvTitle.setText(title);
		// An alpha of 150 out of 255 keeps the overlay background partly see-through.
		relativeLayout.getBackground().setAlpha(150);
		relativeLayout.setVisibility(View.GONE);
		pause = (ImageButton) findViewById(R.id.pause);
		pause.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (relativeLayout.getVisibility() == View.VISIBLE) {
				relativeLayout.setVisibility(View.GONE);
				startTime = System.currentTimeMillis();
			} else {
				relativeLayout.setVisibility(View.VISIBLE);
				// Removing any pending hide first gives the overlay the full 3000 ms from this
				// touch.
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 3000);
				startTime = System.currentTimeMillis();
			}
			break;
		case MotionEvent.ACTION_UP:
			startTime = System.currentTimeMillis();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 退出
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.pause){
			pause.setVisibility(View.GONE);
			// Playback resumes from where it stopped, and the overlay is hidden again after 3000
			// ms.
			videoView.start();
			handler.sendEmptyMessageDelayed(1, 3000);
		}
	}
}
