/*
 * Asks for the device firmware version and shows it. Each onStart builds a fresh Timer that posts
 * GETVERSION after 100 ms to a main-thread handler, which sends a DeviceInfoDocument command with
 * an empty-string first argument and code 60. onReceiveMessage looks for a reply whose root td
 * attribute is version and whose first ver element is named FW. It then hides the loading views
 * and shows that element's text in the no-new-version panel.
 */
package com.elnolor.ecosphere.anbot.unibot.cleansinglesetting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.device.DeviceInfo;
import com.elnolor.ecosphere.view.ThinnerDeebotTilteView;
import com.elnolor.ecosphere.xianbot.entity.Device;

import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 云端新版本固件
 */
public class FirmwareVersionsActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void onAfterActivityCreate() {
	}

	/**
	 * The only message code the handler acts on; any other what code sends nothing.
	 */
	private final int GETVERSION = 0;
	private final String LOG_TAG = "FirmwareVersionsActivity";
	private TimerTask getVersionsTask;
	private Timer timer;
	/*************** 加载中 */
	private LinearLayout ll_loging;
	private ProgressBar progressBar;
	/************* 新版本 */
	private LinearLayout ll_new_versions;
	/************* 无新版本 */
	private LinearLayout ll_old_versions;
	private TextView host_new_versions;// 主机新版本信息
	private TextView host_old_versions;// 主机旧版本信息
	private Device device;
	private DeviceInfo deviceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unibot_activity_firmware_versions);
		ThinnerDeebotTilteView tv = (ThinnerDeebotTilteView) findViewById(R.id.thinnerDeebotTilteView);
		tv.setLeftDrawable(R.drawable.caidanfanhui);
		initView();
	}

	private void initView() {
		ll_loging = (LinearLayout) findViewById(R.id.ll_loging);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		ll_new_versions = (LinearLayout) findViewById(R.id.ll_new_versions);
		ll_old_versions = (LinearLayout) findViewById(R.id.ll_old_versions);
		host_new_versions = (TextView) findViewById(R.id.host_new_versions);
		host_old_versions = (TextView) findViewById(R.id.host_old_versions);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new Timer on each onStart; onStop cancels the task and the Timer.
		timer = new Timer();
		getVersionsTask = new TimerTask() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				message.what = GETVERSION;
				handler.sendMessage(message);
			}
		};
		// One-shot request 100 ms after start; it is not repeated if no reply comes.
		timer.schedule(getVersionsTask, 100);
	}

	@Override
	protected void onStop() {
		// Cancels a request that has not yet been posted and ends the Timer thread.
		super.onStop();
		if (getVersionsTask != null) {
			getVersionsTask.cancel();
		}
		if (timer != null) {
			timer.purge();
			timer.cancel();
		}
	}

	/** 通过handler和计时器来控制，将调用发送信息放到主线程 */
	private Handler handler = new Handler() {

		// Runs on the main thread, so sendCommand is never called from the Timer thread.
		public void handleMessage(Message msg) {
			DeviceInfoDocument deviceDocument = null;
			if (msg.what == GETVERSION) {
				deviceDocument = new DeviceInfoDocument("", 60);
			}
			if (deviceDocument != null) {
				sendCommand(deviceDocument.doc);
			}

		}
	};

	public void back(View v) {
		this.finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	@Override
	public void onContextCastException(Exception e) {

	}

	@Override
	public void onReceiveMessage(Document doc) {
		// Logs the whole reply before parsing it.
		Log.i(LOG_TAG, toStringFromDoc(doc));
		Element root = doc.getDocumentElement();
		String type = root.getAttribute("td");
		if ("version".equals(type)) {
			// Assumes at least one ver element with a text child; item(0) returns null when there
			// is none.
			Element verElement = (Element) root.getElementsByTagName("ver").item(0);
			if ("FW".equals(verElement.getAttribute("name"))) {
				String ver = verElement.getFirstChild().getNodeValue();

				progressBar.setVisibility(View.GONE);
				ll_loging.setVisibility(View.GONE);
				ll_new_versions.setVisibility(View.GONE);
				ll_old_versions.setVisibility(View.VISIBLE);
				// Only the existing-version panel is shown, and the version text gets a full-width
				// period appended.
				host_old_versions.setText(ver + "。");
			}
		}
	}

}
