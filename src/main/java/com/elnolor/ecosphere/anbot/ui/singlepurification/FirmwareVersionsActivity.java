/*
 * Asks the robot for its firmware version and shows the reply. Each onStart schedules a one-shot
 * timer task 100 ms later. The task posts GETVERSION to a main-thread handler, which builds a
 * DeviceInfoDocument query for the current jid and sends it. onStop cancels the task and timer.
 * onReceiveMessage picks out a WKVer reply whose first ver element is named FW, hides the loading
 * views and shows that version text.
 */
package com.elnolor.ecosphere.anbot.ui.singlepurification;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.device.DeviceInfo;
import com.elnolor.ecosphere.xianbot.entity.Device;

import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 固件版本
 *
 */
public class FirmwareVersionsActivity extends com.elnolor.ecosphere.RobotBase.BaseActivity{
    /**
     * Message code the timer posts and the handler matches.
     */
    private final int GETVERSION=0;
	private TimerTask getVersionsTask;
	private Timer timer;
	private Device device;
	private DeviceInfo deviceInfo;
	private LinearLayout ll_loging,ll_new_versions,ll_old_versions;
	private TextView host_new_versions,host_old_versions;
    private ProgressBar progressBar;
	private final String LOG_TAG=FirmwareVersionsActivity.class.getSimpleName();
    /**
     * Created on the main thread without a Looper argument, so handleMessage runs there, moving
     * the timer thread's work onto the UI thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
			DeviceInfoDocument req=null;
		
			switch (msg.what) {		
			case GETVERSION:{
				//查询所有固件版本
				req=new DeviceInfoDocument(jid, 59);
				break;
			}
			default: {
				break;
			}
			}
			// Unknown message codes leave req null and send nothing.
			if(req!=null)
				sendCommand(req.doc);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firmware_versions);
		// Requires a Device under the data extra; missing extras or another type fail here with an
		// exception.
		device=(Device) getIntent().getExtras().get("data");
		deviceInfo=device.getDevice();
		initView();
	}

	private void initView(){
		ll_loging=(LinearLayout)findViewById(R.id.ll_loging);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
		ll_new_versions=(LinearLayout)findViewById(R.id.ll_new_versions);
		ll_old_versions=(LinearLayout)findViewById(R.id.ll_old_versions);
		host_new_versions=(TextView)findViewById(R.id.host_new_versions);
		host_old_versions=(TextView)findViewById(R.id.host_old_versions);
	}

    @Override
    protected void onStart() {
        super.onStart();
		// A fresh timer on each start, since a cancelled Timer cannot be scheduled again; every
		// return to the screen repeats the query.
		timer = new Timer();
		getVersionsTask=new TimerTask() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what=GETVERSION;
				handler.sendMessage(msg);
			}
		};
		timer.schedule(getVersionsTask, 100);
    }

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling stops the task only if it has not fired yet; cancelling the timer then ends
		// its thread.
		if(getVersionsTask!=null){
			getVersionsTask.cancel();
		}
		if(timer!=null){
			timer.cancel();
		};
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

    public void back(View view){
        finish();
        // 0 gives no enter animation for the screen underneath; the closing one slides out to the
        // right.
        overridePendingTransition(0,android.R.anim.slide_out_right);
    }

    @Override
	protected void onAfterActivityCreate() {

	}

	@Override
	public void onReceiveMessage(Document doc) {
		Element root = doc.getDocumentElement();
		// Replies with other td values are ignored. Only the first ver element is read, and it
		// must exist, since item(0) is null otherwise.
		if ("WKVer".equals(root.getAttribute("td"))) {
			Element ver = (Element) root.getElementsByTagName("ver").item(0);
			if("FW".equals(ver.getAttribute("name"))){
				String f=ver.getFirstChild().getNodeValue();
                progressBar.setVisibility(View.GONE);
                ll_loging.setVisibility(View.GONE);
				ll_new_versions.setVisibility(View.GONE);
				ll_old_versions.setVisibility(View.VISIBLE);
				// The text goes into the old-version row, the only version row left visible.
				host_old_versions.setText(f+"。");
			}
		}
	}

	@Override
	public void onContextCastException(Exception e) {

	}
}
