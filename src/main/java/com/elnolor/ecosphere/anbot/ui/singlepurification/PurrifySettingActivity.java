/*
 * Settings screen for the air purifier that queries the device and shows what it reports. onCreate
 * asks for the shutdown timer state, and onStart asks for both firmware versions. onReceiveMessage
 * routes each reply by its td attribute into the version text or the timer state. The timer state
 * is kept in OnoffStart and time, which onClick passes to TimingOffActivity. onActivityResult
 * reads the state that screen returns. A run of quick taps on the title bar reveals the version
 * and serial rows, which onStart hides again whenever the screen returns to view.
 */
package com.elnolor.ecosphere.anbot.ui.singlepurification;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.log.Logger;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.view.ThinnerDeebotTilteView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PurrifySettingActivity extends BaseActivity implements View.OnClickListener {
    private final String LOG_TAG = "hjy-PurrifyMainActivity";
    private RelativeLayout rlPurrifyLog, rlSpanLife, rl_purrify_versions, rl_serial;
    private ImageButton ibtBack;
    private ProgressBar progressBar1;
    private ThinnerDeebotTilteView thinnerDeebotTilteView;
    /**
     * tapCount counts consecutive quick taps on the title. time holds the timer value parsed from
     * the reply's t attribute and is only forwarded when OnoffStart is 1.
     */
    private int tapCount, time;
    /**
     * startTime is when the current press began and endTime when the previous press ended; both
     * are compared against a 500 ms window.
     */
    private long startTime, endTime;
    private TextView tv_version, tv_sn, text_timing_off;
    private String id = "0";
    String verWifi = "0";
    private String versions = "0";
    /**
     * Timer state: 0 means no timer, 1 means a timer is set (see time), and 2 means the timer was
     * turned off, as returned by TimingOffActivity.
     */
    private int OnoffStart = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.combinerobot_activity_setting);
        thinnerDeebotTilteView = (ThinnerDeebotTilteView) findViewById(R.id.thinnerDeebotTilteView);
        // The query is sent before the views are looked up, but replies are handled in
        // onReceiveMessage, which touches progressBar1 and text_timing_off.
        sendCommands("<ctl id='%s' td='AirCleanOffTime' act='%s' />", UnibotApi.getRequestId(), "Get");//查询定时情况
        rlPurrifyLog = (RelativeLayout) findViewById(R.id.rl_log);
        rlSpanLife = (RelativeLayout) findViewById(R.id.rl_life);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_sn = (TextView) findViewById(R.id.tv_sn);
        text_timing_off = (TextView) findViewById(R.id.text_timing_off);
        // Shows only the part of jid before the first '@' as the serial number.
        tv_sn.setText(jid.substring(0, jid.indexOf("@")));
        // 定时开关机
        findViewById(R.id.timing_off).setOnClickListener(this);
        rlPurrifyLog.setOnClickListener(this);
        rlSpanLife.setOnClickListener(this);
        rl_purrify_versions = (RelativeLayout) findViewById(R.id.rl_purrify_versions);
        rl_serial = (RelativeLayout) findViewById(R.id.rl_serial);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar_timing_off);
        thinnerDeebotTilteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap counts only if the press was under 500 ms and began within 500 ms of
                    // the previous release. Otherwise the count restarts at 0. Because endTime
                    // starts at 0, the first tap of a series always resets. Example: from idle,
                    // tap 1 gives 0, and taps 2 to 6 give 1 to 5, so the rows appear on the sixth
                    // quick tap.
                    if (System.currentTimeMillis() - startTime < 500 && startTime - endTime < 500) {
                        tapCount++;
                    } else {
                        tapCount = 0;
                    }
                    if (tapCount == 5) {
                        rl_purrify_versions.setVisibility(View.VISIBLE);
                        rl_serial.setVisibility(View.VISIBLE);
                        tapCount = 0;
                    }
                    endTime = System.currentTimeMillis();
                }
                return true;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onAfterActivityCreate() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hiding here means the revealed rows disappear again after returning from any sub-screen.
        rl_serial.setVisibility(View.GONE);
        rl_purrify_versions.setVisibility(View.GONE);
        sendCommand(new DeviceInfoDocument().getFirmwareVersion());//查询固件
        sendCommands("<ctl td=\"GetWKVer\" id=\"%s\"/>", UnibotApi.getRequestId());//查询wifi固件
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_life) {
            Intent intent = new Intent(PurrifySettingActivity.this, PurrifySpanLifeActivity.class);
            intent.putExtra("data", getIntent().getSerializableExtra("data"));
            startActivity(intent);
        } else if (id == R.id.rl_log) {
            Intent intent = new Intent(PurrifySettingActivity.this, PurrifyLogTMPActivity.class);
            intent.putExtra("data", getIntent().getSerializableExtra("data"));
            startActivity(intent);
        } else if (id == R.id.timing_off) {
            Intent intent = new Intent(PurrifySettingActivity.this, TimingOffActivity.class);
            // The state is forwarded as is, and the timer value is added only when a timer is set.
            if (OnoffStart == 0) {
                intent.putExtra("OnoffStart", 0);
            } else if (OnoffStart == 1) {
                intent.putExtra("OnoffStart", 1);
                intent.putExtra("time", time);
            } else if (OnoffStart == 2) {
                intent.putExtra("OnoffStart", 2);
            }
            intent.putExtra("data", getIntent().getSerializableExtra("data"));
            // Request code 1000 is matched in onActivityResult.
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    public void onReceiveMessage(Document response) {
        Logger.i("chuangguo.qi", XmlUtil.Xml2String(response));
        Element root = response.getDocumentElement();
        String td = root.getAttribute("td");
        // td2 is read from the same attribute as td, so the AirCleanOffTime branch is reached only
        // when td is neither version nor WKVer.
        String td2 = root.getAttribute("td");
        if ("version".equals(td)) {
            Element ver = (Element) root.getElementsByTagName("ver").item(0);
            if ("FW".equals(ver.getAttribute("name"))) {
                versions = ver.getFirstChild().getNodeValue();
                // Both version replies redraw the same text as "firmware—wifi". A side that has
                // not replied yet still shows its initial "0", so arrival order does not matter.
                tv_version.setText(versions + "—" + verWifi);
            }
        } else if ("WKVer".equals(td)) {
            Element ver = (Element) root.getElementsByTagName("ver").item(0);
            if ("FW".equals(ver.getAttribute("name"))) {
                verWifi = ver.getFirstChild().getNodeValue();
                tv_version.setText(versions + "—" + verWifi);
            }
        } else if ("AirCleanOffTime".equals(td2)) {
            progressBar1.setVisibility(View.GONE);
            try {
                // If on is missing or not a number, parseInt throws before the assignment.
                // OnoffStart then keeps its previous value and the text is left unchanged.
                OnoffStart = Integer.parseInt(root.getAttribute("on"));
                if (OnoffStart == 1) {//有定时
                    text_timing_off.setText(R.string.onoff_state_on);
                    String timing = root.getAttribute("t");
                    try {
                        // A bad t value leaves time at its previous value while the text still
                        // shows the timer as on.
                        time = Integer.parseInt(timing);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (OnoffStart == 0) {//没有定时
                    text_timing_off.setText(R.string.onoff_state_off);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onContextCastException(Exception e) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1000) {// 选择类型返回结果
            if (null != data) {
                // A result without the extra is read as 0, which re-queries the device and shows
                // the progress bar until the AirCleanOffTime reply hides it.
                OnoffStart = data.getIntExtra("OnoffStart", 0);
                if (OnoffStart == 0) {//没有定时
                    progressBar1.setVisibility(View.VISIBLE);
                    sendCommands("<ctl id='%s' td='AirCleanOffTime' act='%s' />", UnibotApi.getRequestId(), "Get");
                } else if (OnoffStart == 1) {//有定时
                    progressBar1.setVisibility(View.GONE);
                    text_timing_off.setText(R.string.onoff_state_on);
                } else if (OnoffStart == 2) {//关闭定时
                    progressBar1.setVisibility(View.GONE);
                    text_timing_off.setText(R.string.onoff_state_off);
                }
            }
        }
    }


    public void back(View v) {
        finish();
        // Passing 0 means no enter animation for the screen below; this one slides out to the
        // right.
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }
}
