/*
 * Settings menu for the robot. Most rows open another screen and pass on the same "jid" extra; one
 * row asks the robot to locate itself. Repeated taps on the title reveal the firmware version row.
 * The do-not-disturb status label is re-queried on every onResume, so it shows any change made on
 * the do-not-disturb screen after returning.
 */
package com.elnolor.ecosphere.dg726.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.dg726.DeviceManager;
import com.elnolor.ecosphere.dg726.device.CommonDevice;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.SwitchType;

public class More_dg726Activity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = More_dg726Activity.class.getSimpleName();
    private TextView mBlockState;
    private Context mContext;
    private CommonDevice mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.dg726_activity_more);
        mBlockState = (TextView) findViewById(R.id.tv_block_status);
        initListeners();
        mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
        if (mDevice == null) finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, not just on first display.
        getDoNotDisturbOnOff();
    }

    public void back(View v) {

        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    private void initListeners() {
        findViewById(R.id.appointment_time).setOnClickListener(this);
        findViewById(R.id.work_log).setOnClickListener(this);
        findViewById(R.id.do_not_disturb).setOnClickListener(this);
        findViewById(R.id.consumable_timing).setOnClickListener(this);

        findViewById(R.id.rename).setOnClickListener(this);
        findViewById(R.id.locate_robot).setOnClickListener(this);
        findViewById(R.id.firmware_version).setOnClickListener(this);
        findViewById(R.id.titleContent).setOnClickListener(this);
        findViewById(R.id.tv_qingSaoMoShiQieHuan).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays null for the locate and title cases, so nothing is started for them.
        Intent intent = null;

        switch (v.getId()) {
            case R.id.appointment_time:
                intent = new Intent(More_dg726Activity.this, YuYue_lieBiao_dg726Activity.class);
                break;
            case R.id.work_log:
                intent = new Intent(More_dg726Activity.this, WorkLog_dg726Activity.class);
                break;
            case R.id.do_not_disturb:

                intent = new Intent(this, DoNotDisturb_dg726Activity.class);
                break;
            case R.id.consumable_timing:
                intent = new Intent(More_dg726Activity.this, Consumables_dg726Activity.class);
                break;
            case R.id.rename:
                intent = new Intent(More_dg726Activity.this, Rename_dg726Activity.class);
                break;

            case R.id.locate_robot:
                // A toast appears only on success; a failure is only logged.
                mDevice.getmRobot().LocateMe(new EcoRobotResponseListener<Object>() {
                    @Override
                    public void onResult(Object o) {
                        LogUtil.i(TAG, "=== LocateMe success o = " + o);
                        Toast.makeText(mContext, mContext.getString(R.string.random_deebot_find_robot_hint), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onErr(int i, String s) {
                        LogUtil.e(TAG, "=== FactoryReset LocateMe i=" + i + ",s=" + s);
                    }
                });
                break;

            case R.id.firmware_version:
                intent = new Intent(More_dg726Activity.this, FirmwareVersion_dg726Activity.class);
                break;

            case R.id.titleContent:
                showFirmware();
                break;
            case R.id.tv_qingSaoMoShiQieHuan:
                intent = new Intent(this, Clean_mode_dg726Activity.class);
                break;

        }


        if (intent != null) {
            // Forwards the jid so each target screen can resolve the same device through
            // DeviceManager.
            intent.putExtra("jid", getIntent().getStringExtra("jid"));
            startActivity(intent);
        }

    }

    /**
     * Tap-window state for showFirmware: the time of the first tap and the number of taps counted
     * since then.
     */
    private long clickTime = 0;
    private int clickCount = 0;

    // Five taps on the title within a second reveal the firmware version entry
    private void showFirmware() {
        // Trace: the first tap sets clickTime and counts 1, and taps 2 to 5 arriving within 1000
        // ms bring the count to 5. A tap after 1000 ms resets both values without being counted,
        // so the following tap starts a new window.
        if (clickTime == 0) clickTime = System.currentTimeMillis();
        if (System.currentTimeMillis() - clickTime < 1000) {
            clickCount++;
        } else {
            clickTime = 0;
            clickCount = 0;
        }
        if (clickCount >= 5) {
            // Once revealed, the firmware row stays visible for the life of this activity
            // instance.
            findViewById(R.id.firmware_version).setVisibility(View.VISIBLE);
            clickTime = 0;
            clickCount = 0;
        }
    }

    private void getDoNotDisturbOnOff() {
        mDevice.getmRobot().GetOnOff(SwitchType.BLOCK, new EcoRobotResponseListener<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {

                LogUtil.i(TAG, "=== GetOnOff BLOCK success aBoolean=" + aBoolean);
                // A null result is shown as closed.
                if (aBoolean != null && aBoolean) {
                    mBlockState.setText(getString(R.string.dg726_daKai));
                } else {
                    mBlockState.setText(getString(R.string.dg726_guanBi));
                }
            }

            @Override
            public void onErr(int i, String s) {
                Toast.makeText(More_dg726Activity.this, getString(R.string.random_deebot_load_error), Toast.LENGTH_SHORT).show();
                // On error the label uses a different string resource, random_deebot_close,
                // alongside the load-error toast.
                mBlockState.setText(getString(R.string.random_deebot_close));
            }
        });
    }
}
