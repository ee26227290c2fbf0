/*
 * Shows and changes whether the robot cleans on a schedule ("S") or in random mode ("R"). The path
 * depends on firmware version: when compareVersion against OLD_VERSION returns 1, the mode is read
 * from and written to the device through a DeebotManager. Otherwise it is kept only in the
 * "cleanSet" preference ("1" means schedule, "2" means random). For device requests, the Handler
 * and absListener share repeatCnt and hasResponse to retry the request and keep only its first
 * reply. onPause tears the connection down and onResume builds it again.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.device.DeebotManager;
import com.elnolor.ecosphere.ui.CommonActivity;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.xianbot.deebotmanager.AbstractDeebotListener;

public class CleanSettingActivity extends CommonActivity implements
		View.OnClickListener {
	public static final String OLD_VERSION = "0.0.14";
	private String firmwareVersion;
	private String workMode;
	private Context mContext;
	private DeebotManager deebotManager;
	/**
	 * Handler message that triggers another work-mode poll or ends the wait.
	 */
	private static final int HANDLE_GET_WORK_MODE = 10;
	/**
	 * Number of retries sent so far; the handler gives up once this exceeds 3.
	 */
	private int repeatCnt = 0;
	private boolean hasResponse = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clean_setting);
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("firmwareVersion")) {
			firmwareVersion = intent.getStringExtra("firmwareVersion");
		}
		if (StringUtils.isEmpty(firmwareVersion)) {
			finish();
			overridePendingTransition(0, android.R.anim.slide_out_right);
		}
		mContext = this;
		findViewById(R.id.rll_clean_plan).setOnClickListener(this);
		findViewById(R.id.rll_clean_random).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initResponseFlag(false);
		// Called on every resume, so the mode is fetched again or reread from the preference each
		// time the screen returns.
		if (StringUtils.compareVersion(firmwareVersion, OLD_VERSION) == 1) {
			initXmppControl();
		} else {
			oldCleanSetting();
		}
	}

	private void showSelected(int id) {
		// Both checkmarks are cleared first; one is shown again by setWorkMode on older firmware,
		// or by newCleanSetting once the device replies.
		findViewById(R.id.img_clean_plan).setVisibility(View.GONE);
		findViewById(R.id.img_clean_random).setVisibility(View.GONE);

		switch (id) {
		case R.id.rll_clean_plan:
			setWorkMode("S");
			break;
		case R.id.rll_clean_random:
			setWorkMode("R");
			break;

		default:
			break;
		}
	}

	private void setWorkMode(String workMode) {
		this.workMode = workMode;
		// 新设备
		if (StringUtils.compareVersion(firmwareVersion, OLD_VERSION) == 1) {
			// The UI is not updated here: the new mode is sent, then getWorkMode polling starts,
			// and only the device's reply sets the checkmark.
			AnimationDialog.getInstance().showProgress(this);
			initResponseFlag(false);
			deebotManager.setWorkMode(workMode);
			handler.sendEmptyMessageDelayed(HANDLE_GET_WORK_MODE, 3000);
		}
		// 旧设备本地存储设置
		else {
			if ("S".equalsIgnoreCase(workMode)) {
				GlobalApplication.instance().setPreference("cleanSet", "1");
				findViewById(R.id.img_clean_plan).setVisibility(View.VISIBLE);
			} else {
				GlobalApplication.instance().setPreference("cleanSet", "2");
				findViewById(R.id.img_clean_random).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		showSelected(v.getId());
	}

	@Override
	public void initializes_Ccomponent() {
	}

	public void back(View view) {
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (MyDeebotManager.getInstance() != null) {
			MyDeebotManager.getInstance().close();
		}
		// The pending poll is cancelled and deebotManager is set to null, so initXmppControl's
		// null check lets onResume build a fresh manager.
		handler.removeMessages(HANDLE_GET_WORK_MODE);
		deebotManager = null;
	}

	/**
	 * Resets the retry count whenever the flag is set, so each new request gets the full set of
	 * retries.
	 */
	private void initResponseFlag(boolean flag) {
		repeatCnt = 0;
		hasResponse = flag;
	}

	// 接口回调
	AbstractDeebotListener absListener = new AbstractDeebotListener() {

		@Override
		public void onGetWorkMode(String cmd) {
			// Only the first reply per request is used; later replies, such as answers to retries,
			// are dropped until initResponseFlag(false) re-arms this.
			if (hasResponse) {
				return;
			} else {
				initResponseFlag(true);
			}
			AnimationDialog.getInstance().cancle(CleanSettingActivity.this);
			if (cmd != null) {
				newCleanSetting(cmd);
			} else {
				errTip();
			}
		}

		@Override
		public void onGetFirmwareVersion(String version) {

		}

	};

	public void initXmppControl() {
		// The null guard keeps repeated resumes from opening a second manager while one is active.
		if (deebotManager == null) {
			// 实例化 DeebotManager
			deebotManager = MyDeebotManager.getInstance().initDeebotManager(
					mContext, absListener);
			AnimationDialog.getInstance().showProgress(this);
			deebotManager.getWorkMode();
			handler.sendEmptyMessageDelayed(HANDLE_GET_WORK_MODE, 3000);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLE_GET_WORK_MODE) {
				if (hasResponse) {
					AnimationDialog.getInstance().cancle(mContext);
					handler.removeMessages(HANDLE_GET_WORK_MODE);
				} else {
					// Timeline: the first request goes out at 0s; ticks at 3, 6, 9 and 12s
					// re-request while repeatCnt runs 0 to 3; at 15s repeatCnt is 4, so errTip
					// closes the screen.
					if (repeatCnt > 3) {
						handler.removeMessages(HANDLE_GET_WORK_MODE);
						AnimationDialog.getInstance().cancle(mContext);
						errTip();
						return;
					} else {
						deebotManager.getWorkMode();
						handler.sendEmptyMessageDelayed(HANDLE_GET_WORK_MODE,
								3000);
						repeatCnt++;
					}
				}
			}
		}
	};

	// 处理使用预约模式还是随机模式
	private void newCleanSetting(String workMode) {
		// Values other than "R" and "S" leave both the preference and the checkmarks untouched.
		if ("R".equalsIgnoreCase(workMode)) {
			GlobalApplication.instance().setPreference("cleanSet", "2");
			findViewById(R.id.img_clean_plan).setVisibility(View.GONE);
			findViewById(R.id.img_clean_random).setVisibility(View.VISIBLE);
		} else if ("S".equalsIgnoreCase(workMode)) {
			GlobalApplication.instance().setPreference("cleanSet", "1");
			findViewById(R.id.img_clean_plan).setVisibility(View.VISIBLE);
			findViewById(R.id.img_clean_random).setVisibility(View.GONE);
		}
	}

	private void oldCleanSetting() {
		// Defaults to "1", so any stored value other than "2" shows the schedule checkmark.
		String cleanSetting = GlobalApplication.instance().getPreference(
				"cleanSet", "1");
		LogUtil.e("CleanSettingActivity", "--oldCleanSetting-->" + cleanSetting);
		if ("2".equals(cleanSetting)) {
			findViewById(R.id.img_clean_plan).setVisibility(View.GONE);
			findViewById(R.id.img_clean_random).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.img_clean_plan).setVisibility(View.VISIBLE);
			findViewById(R.id.img_clean_random).setVisibility(View.GONE);
		}
	}

	private void errTip() {
		finish();
	}
}
