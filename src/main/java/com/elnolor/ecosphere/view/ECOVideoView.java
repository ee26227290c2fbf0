/*
 * Shows a live video stream as a RelativeLayout with a play button, a loading spinner and a bottom
 * bar for a timestamp and a recording timer. play() opens the stream through AnbotVideoLib on a
 * background task, creates the AudioTrack and invalidates the inner VideoView. Each onDraw copies
 * the pixels in mPixel into a bitmap, scales it to fit, and calls getNextFrame, which decodes the
 * next frame into mPixel. If a frame arrives it invalidates again; otherwise it retries 100 ms
 * later. isPlay gates this loop and stopPlay or setNetType(0) clears it.
 */
package com.elnolor.ecosphere.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.anbotvideo.AnbotVideoLib;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.ElnolorUtil;
import com.elnolor.ecosphere.util.LogUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("DrawAllocation")
public class ECOVideoView extends RelativeLayout implements View.OnClickListener{

	/**
	 * Inner view whose invalidation drives the frame loop; it is added first so the other children
	 * draw over it.
	 */
	private VideoView mVideoView;
	
	/**
	 * Current frame size from updateVideoSize; onDraw uses it to keep the frame's aspect ratio.
	 */
	int width,height;
	/**
	 * mVideoBit receives raw decoded pixels; resizeBmp is what onDraw draws, and starts as the
	 * default background.
	 */
	Bitmap mVideoBit,resizeBmp;
	Bitmap mDefaultBg;
	Paint mPaint;
	private ImageView play;
	private ProgressBar processBar;
	/**
	 * Wraps mPixel so copyPixelsFromBuffer reads the decoder output directly; mPixel holds 2 bytes
	 * per RGB_565 pixel.
	 */
	ByteBuffer buffer;
	byte[] mPixel;
	private String mAddress;
	private RelativeLayout bottom;
	private TextView dataText;
	private TextView recordTime;
	
	String datetime;
	boolean isPlay = false;
	/**
	 * Set by the first decoded frame; until then onDraw draws the default background instead.
	 */
	boolean drawFrame = false;
	boolean isRecord = false;

	private long startRecordTime;

	/**
	 * Scratch buffer handed to recVoice.
	 */
	byte[] mPlayData = new byte[8192];
	/**
	 * Set by throwOneFrame; switches getNextFrame to its getVideo2 path until one frame comes
	 * back.
	 */
	private boolean needThrowFrame = false;
	// 0: no network, 2: mobile data network
	private int netType = 1;
	
	 /**
	  * Ticks the recording clock once a second while isRecord holds; stopRecord clears the flag
	  * and removes any pending tick.
	  */
	 private Runnable recordRun = new Runnable() {

		@Override
		public void run() {
			if(isRecord){
				ECOVideoView.this.postDelayed(ECOVideoView.this.recordRun, 1000);
				changeCurrentTime();
			}
		}
	};
	public ECOVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public ECOVideoView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	public ECOVideoView(Context context) {
		this(context,null);
	}

	/**
	 * Starts at 320x240 so mPixel, buffer and mVideoBit exist before the stream reports its real
	 * size.
	 */
	private void init() {
		updateVideoSize(320, 240);
		
		mDefaultBg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.video_background);
		mPaint = new Paint();
		mPaint.setTextSize(ElnolorUtil.sp2px(getContext(),16));
		mPaint.setTextAlign(Align.CENTER);
		
		resizeBmp = mDefaultBg;
		mVideoView = new VideoView(getContext());
		addView(mVideoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		play = new ImageView(getContext());
		play.setImageResource(R.drawable.videoplay);
		play.setId(R.id.play);
		play.setOnClickListener(this);
		LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(play, params);
		
		processBar = new ProgressBar(getContext());
		processBar.setVisibility(View.GONE);
		LayoutParams params2 = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(CENTER_IN_PARENT);
		addView(processBar, params2);
		
		bottom = new RelativeLayout(getContext());
		int padding5 = ElnolorUtil.dp2px(getContext(), 5);
		bottom.setPadding(padding5, padding5, padding5, padding5);
		
		dataText = new TextView(getContext());
		dataText.setTextColor(Color.WHITE);
		dataText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		dataText.setVisibility(View.GONE);
		android.widget.RelativeLayout.LayoutParams params3 = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		params3.addRule(CENTER_VERTICAL);
		bottom.addView(dataText, params3);
		
		recordTime = new TextView(getContext());
		recordTime.setTextColor(Color.WHITE);
		recordTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		recordTime.setVisibility(View.GONE);
		recordTime.setCompoundDrawablePadding(ElnolorUtil.dp2px(getContext(), 5));
		
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.record_image);
		Drawable d = new BitmapDrawable(getResources(), bmp);
		// setCompoundDrawables draws with the bounds already set, so the icon needs its bounds
		// before it is attached.
		d.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
		recordTime.setCompoundDrawables(d, null, null, null);
		RelativeLayout.LayoutParams params4 = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params4.addRule(CENTER_IN_PARENT);
		bottom.addView(recordTime, params4);
		
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params5.addRule(ALIGN_PARENT_BOTTOM);
		addView(bottom, params5);
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In landscape the bottom bar gets a background; in portrait dataText is hidden and onDraw
		// paints the timestamp on the video instead.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bottom.setBackgroundResource(R.drawable.video_bottom_bg);
		} else {
			bottom.setBackgroundColor(0);
			dataText.setVisibility(View.GONE);
		}
	}
	
	public void startRecord(){
		// A repeated start is ignored so the start time and the running tick chain are not reset.
		if(isRecord){
			return;
		}
		isRecord = true;
		startRecordTime = System.currentTimeMillis();
		recordTime.setText("00:00:00");
		recordTime.setVisibility(View.VISIBLE);
		removeCallbacks(recordRun);
		postDelayed(recordRun, 1000);
	}
	
	public void stopRecord(){
		isRecord = false;
		// INVISIBLE keeps the layout slot; changeCurrentTime only updates while the view is
		// VISIBLE.
		recordTime.setVisibility(View.INVISIBLE);
		removeCallbacks(recordRun);
	}
	
	public boolean isRecord(){
		return isRecord;
	}
	
	/**
	 * Splits the elapsed milliseconds into h:m:s. For example, 3725000 ms gives s=3725,
	 * m=3725/60%60=2, h=1, and shows 01:02:05. A negative difference, as when the clock moves
	 * back, is skipped.
	 */
	public void changeCurrentTime(){
		if(recordTime.getVisibility() == View.VISIBLE){
			long t = System.currentTimeMillis() - startRecordTime;
			if(startRecordTime!=0 && (int)t >= 0){
				int s = (int)t / 1000;
				int m = s/60%60;
				int h = s/3600;
				StringBuffer sb = new StringBuffer();
				sb.append(formatTime(h)).append(":").append(formatTime(m)).append(":").append(formatTime(s%60));
				recordTime.setText(sb.toString());
			}
		}
	}
	
	/**
	 * Pads to two digits; values of 100 or more come out longer, such as "100".
	 */
	private String formatTime(int time){
		if(time == 0){
			return "00";
		}else if(time<10){
			return "0" + time;
		}
		return time + "";
	}
	
	/**
	 * Returns early when the spinner already has the requested state.
	 */
	private void showProgressBar(boolean visible){
		if(processBar == null){
			return;
		}
		if(processBar.getVisibility() == View.VISIBLE && visible){
			return;
		}
		if(processBar.getVisibility() != View.VISIBLE && !visible){
			return;
		}
		processBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * A null address is ignored. isVoicePlay is set before the task so the background step builds
	 * the AudioTrack.
	 */
	public void play(String address) {
		if (address==null) {
			return;
		}
		mAddress = address;
		isVoicePlay = true;
		new AsyncTask<Void, Void, Boolean>() {
	
			@Override
			protected Boolean doInBackground(Void... params) {
				isPlay = AnbotVideoLib.openVideo(this, mAddress, 0);
               	//在音视频播放后 将拿到的视频和声音数据全部重置！
                AnbotVideoLib.RetsetFFmpegHandler();

				if(isPlay){
					if(isVoicePlay){
						// 8 kHz mono 16-bit PCM in stream mode, so callPlayVoice can write chunks
						// as they arrive.
						bufsizePlay = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
						mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,    
								sampleRateInHz, channelConfig,   
								audioFormat, 2880, AudioTrack.MODE_STREAM); 
						mPlayer.play(); 
					}
					// postInvalidate is callable off the UI thread; the resulting onDraw starts
					// the getNextFrame loop.
					mVideoView.postInvalidate();
				}
				return isPlay;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// A failed open brings back the play button and hides the spinner.
				if (!isPlay) { 
					pausePlay();
				
				}
			}
		}.execute();
	}
	
	/**
	 * Only resets the UI; it does not stop decoding or audio.
	 */
	public void pausePlay() {
		play.setVisibility(View.VISIBLE);
		showProgressBar(false);
	}
	
	public boolean isPlay() {
		return isPlay;
	}
	
	public void setAddress(String address) {
		mAddress = address;
	}
	
	private void play() {
		play(mAddress);
	}
	
	/**
	 * These audio settings and mPlayer are static, so every ECOVideoView shares one AudioTrack.
	 */
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private static int sampleRateInHz = 8000;
	private static int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static AudioTrack mPlayer;
	int bufsizePlay;
	
	  /**
	   * Writes the first i bytes of data to the track; zero-length chunks, a missing track, or
	   * voice turned off skip the write.
	   */
	  public void callPlayVoice(int i, byte[] data) {
		  LogUtil.d("tracy", "callPlay i = " + i + "::" + bufsizePlay);
		  if(!isVoicePlay){
			  return;
		  }
	      if (i != 0 && mPlayer != null) {
	          mPlayer.write(data, 0, i);
	      }
  	}
	
	/**
	 * Treats seconds as Unix time and formats it in the default locale and time zone. The listener
	 * fires only when the formatted text changes, and zero is ignored. The setText is posted so it
	 * runs on the UI thread.
	 */
	public void updateVideoTime(int seconds) {
		if (seconds != 0) {
			long videoTimeLong = seconds * 1000L;  
	        Date date = new Date(videoTimeLong);  
	        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
	        		"yyyy年MM月dd日 HH:mm:ss", Locale.getDefault());
	        String time = simpleDateFormat.format(date);
			if(onTimeChangeListener != null && !time.equals(datetime)) {
				onTimeChangeListener.onTimeChangeListener(time);
			}
			datetime = time;
			if(dataText.getVisibility() == VISIBLE) {
				dataText.post(new Runnable() {
					@Override
					public void run() {
						dataText.setText(datetime);
					}
				});
			}
		}
	}
	
	/**
	 * Non-positive sizes are ignored. For 320x240, mPixel gets 153600 bytes, matching an RGB_565
	 * bitmap of the same size, so copyPixelsFromBuffer fills it exactly. The old bitmap is
	 * recycled before it is replaced.
	 */
	public void updateVideoSize(int width,int height) {
		if (width>0 && height>0) {
			this.width = width;
			this.height = height;
			mPixel = new byte[width*height*2];
			if (buffer!=null) {
				((Buffer) buffer).clear();
			}
			buffer = ByteBuffer.wrap(mPixel);
			for (int i = 0; i < mPixel.length; i++) {
				mPixel[i] = (byte) 0;
			}
			if (mVideoBit!=null) {
				mVideoBit.recycle();
			}
			mVideoBit = Bitmap.createBitmap(width, height, Config.RGB_565);
		}
	}
	
	/**
	 * In throw mode it pulls frames and audio without drawing. Once a frame arrives it clears the
	 * mode and resets the handler, then falls through to the 100 ms retry. In normal mode a
	 * decoded frame hides the spinner and, if the view is visible, invalidates it and returns, so
	 * the next onDraw continues the loop. Every other case retries through run.
	 */
	private void getNextFrame() {

		boolean getFrame = false;
		if(needThrowFrame){
			getFrame = AnbotVideoLib.getVideo2(this, mPixel, 1);
			AnbotVideoLib.recVoice(1, mPlayData, this);
			if(getFrame){
				needThrowFrame = false;
            	AnbotVideoLib.RetsetFFmpegHandler();
			}
		}else{
			getFrame = AnbotVideoLib.getVideo(this, mPixel, 1);
			if (isVoicePlay) {
				AnbotVideoLib.recVoice(1, mPlayData, this);
			}
			if (getFrame) {
				if (!drawFrame) {
					drawFrame = true;
				}
				showProgressBar(false);
				if (mVideoView.getVisibility() == VISIBLE) {
					mVideoView.postInvalidate();
					return;
				}
			}
		}

		// Removing first keeps at most one retry pending.
		removeCallbacks(run);
		postDelayed(run, 100);
	
	}
	
	/**
	 * Checks isPlay so a stopped player ends the retry chain.
	 */
	private Runnable run = new Runnable() {
		
		@Override
		public void run() {
			if (isPlay) {
				getNextFrame();
			}
		}
	};
	
	/**
	 * The spinner stays up until the normal path decodes a frame and hides it.
	 */
	public void throwOneFrame(){
		needThrowFrame = true;
		showProgressBar(true);
	}

	/**
	 * The native stop runs on its own thread while the flags and UI reset right away. Cleared
	 * flags end both the draw loop and the retry chain.
	 */
	public void stopPlay() {
		if ( isPlay ){
			new Thread() {
				@Override
				public void run() {
					AnbotVideoLib.stopVideo( ECOVideoView.this, mAddress);
				}
			}.start();
		}
		isPlay = false;
		isVoicePlay = false;
		if (mPlayer!=null) {
			mPlayer.stop();
		}
		pausePlay();
	}
	
	/**
	 * Also stops the native recording off the UI thread and resets the on-screen timer, but only
	 * when a recording is running.
	 */
	public void stopAll() {
		stopPlay();
		if (isRecord) {
			new Thread() {
				@Override
				public void run() {
					AnbotVideoLib.stopRecord(ECOVideoView.this,mAddress );
				}
			}.start();
			stopRecord();
		}
	}
	
	/**
	 * Only blocks further writes in callPlayVoice; video keeps running.
	 */
	public void stopVoice() {
		 isVoicePlay = false;
	}

    private boolean isVoicePlay = false;

	class VideoView extends View {

		public VideoView(Context context) {
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawColor(Color.BLACK);
			
			// The buffer is rewound because copyPixelsFromBuffer reads from its current position,
			// which the previous copy advanced.
			if (drawFrame) {
				((Buffer) buffer).rewind();
				mVideoBit.copyPixelsFromBuffer(buffer);
				resizeBmp = Bitmap.createBitmap(mVideoBit);
			}
			Rect w = new Rect(0, 0, resizeBmp.getWidth(), resizeBmp.getHeight());
			
			 int w1 = width, h1 = height; 
			 // The default background keeps its own aspect ratio
			 if(resizeBmp == mDefaultBg) {
				 w1 = resizeBmp.getWidth();
				 h1 = resizeBmp.getHeight();
			 }
			Rect h;
			// Compares aspect ratios by cross-multiplying. If the view is relatively taller, the
			// frame fills the width and is centred vertically, and the local height is half the
			// scaled height. For a 1080x1920 view and a 320x240 frame, 1920*320 > 1080*240, so the
			// half-height is 1080*240/640=405 and the frame covers y 555 to 1365.
			if(getHeight()*w1 > getWidth() * h1){
				int height = getWidth() * h1 / (w1 * 2);
				h = new Rect(0, getHeight()/2 - height, getWidth(), getHeight()/2 + height);
			}else{
				int width = getHeight() * w1 / (h1 * 2);
				h = new Rect(getWidth()/2 - width, 0, getWidth()/2 + width, getHeight());
			}
			canvas.drawBitmap(resizeBmp, w, h, mPaint);
			if(!TextUtils.isEmpty(datetime)) {
				// The context must be an Activity. In requested landscape the timestamp is left to
				// dataText.
				int requestedOrientation = ((Activity)getContext()).getRequestedOrientation();
				if(requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					mPaint.setColor(Color.WHITE);
					int x = (getWidth()) / 2;
					int y = ElnolorUtil.dp2px(getContext(), 30);
					canvas.drawText(datetime, x, y, mPaint);
				}
			}
			// Calling getNextFrame after each draw keeps frames coming while playing.
			if (isPlay) {
				getNextFrame();
			}
		}
	}

	/**
	 * No network shows a toast, and an empty address does nothing. On mobile data playback waits
	 * for the dialog's confirm button; any other type plays at once.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.play){
			if(this.netType==0){
				Toast.makeText(getContext(), "网络不可用！！！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!TextUtils.isEmpty(mAddress)) {
				if(this.netType==2){
					((BaseActivity)getContext()).showDialogTip("当前使用数据网络，确认播放视频吗？", "确认", "取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							playvideo();
						}
					}, null);
				}else{
					playvideo();
				}
			}
		}
	}

	/**
	 * The spinner stays until getNextFrame decodes the first frame.
	 */
	private void playvideo() {
		play();
		play.setVisibility(View.GONE);
		showProgressBar(true);
	}
	
	public interface OnTimeChangeListener {
		void onTimeChangeListener(String time);
	}
	
	private OnTimeChangeListener onTimeChangeListener;
	
	public void setOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
		this.onTimeChangeListener = onTimeChangeListener; 
	}
	
	/**
	 * Toggles the bar background and dataText together, filling dataText with the last known
	 * timestamp.
	 */
	public void showDataView(boolean b) {
		if (b) {
			bottom.setBackgroundResource(R.drawable.video_bottom_bg);
		}else{
			bottom.setBackgroundColor(0);
		}
		dataText.setVisibility(b ? View.VISIBLE : View.GONE);
		if (b&&datetime!=null) {
			dataText.setText(datetime);
		}
	}
	
	/**
	 * 设置网络类
	 * @param netType  网络类型
	 */
	public void setNetType(int netType){
		// Type 0 only clears the play flags, which ends the frame loop at its next isPlay check,
		// and shows the play button. Other types are just stored for onClick.
		this.netType = netType;
		if(netType==0){
			if(isPlay) {
				isPlay = false;
				isVoicePlay = false;
			}
			pausePlay();
			return;
		}
	}
}
