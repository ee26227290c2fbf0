/*
 * Settings screen for the robot: it shows the host firmware version and sends taps on its rows to
 * the schedule, work-log and clean-setting screens. The version comes from the launching intent's
 * "firmwareVersion" extra when that extra is present. Otherwise initXmppControl asks the device
 * for it, and absListener.onGetFirmwareVersion writes the reply into host_version. The manager is
 * opened in onResume and closed and cleared in onPause. Without the extra, the device is therefore
 * asked again on every resume, because the reply is only displayed and never stored in
 * firmwareVersion.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.device.DeebotManager;
import com.elnolor.ecosphere.ui.CommonActivity;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.xianbot.deebotmanager.AbstractDeebotListener;

public class SettingActivity extends CommonActivity implements View.OnClickListener {
    private TextView appointment_time;// 预约时段
    private TextView Job_log;// 工作日志
    private TextView Consumable_timing;// 耗材计时
    private Context mContext;
    private TextView host_version;// 主机版本号
    private DeebotManager deebotManager;
    private TextView equipment_sharing;//设备共享
    /**
     * Null unless the launching intent carried the extra. It decides whether initXmppControl
     * queries the device, and it is forwarded as is, null included, when the clean-setting row is
     * tapped.
     */
    private String firmwareVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thinner_deebot_setting);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("firmwareVersion")) {
            firmwareVersion = intent.getStringExtra("firmwareVersion");
            LogUtil.e("CleanSettingActivity", "--firmwareVersion-->" + firmwareVersion);
        }
        mContext = this;
        // Runs after setContentView, because every findViewById in it needs the inflated layout.
        initializes_Ccomponent();
    }

    @Override
    public void initializes_Ccomponent() {
        appointment_time = findViewById(R.id.appointment_time);
        appointment_time.setOnClickListener(this);
        Job_log = findViewById(R.id.Job_log);
        Job_log.setOnClickListener(this);
        Consumable_timing = findViewById(R.id.Consumable_timing);
        Consumable_timing.setOnClickListener(this);
        // The view is wired to the listener but hidden straight away, so it takes no taps while
        // hidden.
        Consumable_timing.setVisibility(View.GONE);
        // No listener is set here; this view only displays the version, which initXmppControl or
        // absListener writes.
        host_version = findViewById(R.id.host_version);
        findViewById(R.id.tvCleanSetting).setOnClickListener(this);
    }

    public void back(View view) {// 返回
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    public void distribution_network_nextstep(View view) {// 配网
        // The device name extra is the DM87 string only when the singleton reports
        // DeviceType.DM87, and the DM88 string for every other type.
        startActivity(new Intent(SettingActivity.this, DistributionNetwork2Activity.class).putExtra("DeviceName", getString(MyDeebotManager.DeviceType.DM87 == MyDeebotManager.getInstance().getDeviceType() ? R.string.DM87 : R.string.DM88)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appointment_time:// 预约时段
                startActivity(new Intent(SettingActivity.this, AppointmentActivity.class));
                break;
            case R.id.Job_log:// 工作日志
                startActivity(new Intent(SettingActivity.this, WorkLogActivity.class));

                break;
            case R.id.host_Settings:
                break;

            case R.id.tvCleanSetting:
                Intent intent = new Intent(SettingActivity.this, CleanSettingActivity.class);
                intent.putExtra("firmwareVersion", firmwareVersion);
                startActivity(intent);
                break;
        }
    }

    /**
     * Receives the callbacks of the manager created in initXmppControl. Only the firmware reply
     * has an effect, and it touches the text view, not the firmwareVersion field.
     */
    AbstractDeebotListener absListener = new AbstractDeebotListener() {
        @Override
        public void onGetFirmwareVersion(String version) {
            // The null check covers a reply that arrives before initializes_Ccomponent has bound
            // the view.
            if (host_version != null) {
                host_version.setText(version);
            }

        }

        @Override
        public void onGetWorkMode(String mode) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        initXmppControl();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closed on every pause and cleared, so a later onResume opens a new one in initXmppControl.
        if (MyDeebotManager.getInstance() != null) {
            MyDeebotManager.getInstance().close();
        }
        deebotManager = null;
    }

    /**
     * Does its work while deebotManager is null: on the first resume and after each pause.
     */
    public void initXmppControl() {
        if (deebotManager == null) {
            deebotManager = MyDeebotManager.getInstance().initDeebotManager(mContext, absListener);
            if (firmwareVersion == null) {
                LogUtil.e("CleanSettingActivity", "--firmwareVersion == null-->" + firmwareVersion);
                // The request is asynchronous; the text is filled in later by onGetFirmwareVersion
                // in absListener.
                deebotManager.getFirmwareVersion();
            } else {
                LogUtil.e("CleanSettingActivity", "--firmwareVersion-->" + firmwareVersion);
                host_version.setText(firmwareVersion);
            }
        }
    }
}
