/*
 * Serves as the device's settings menu: it shows whether do-not-disturb is on, opens sub-screens
 * for scheduling, work log, do-not-disturb, renaming, consumables and firmware, and can ask the
 * robot to make itself found. Every sub-screen gets the same jid extra this activity received,
 * which is how those screens look up the device. The do-not-disturb label is re-read in onResume,
 * so it reflects changes made on that screen once the user returns. The firmware entry is revealed
 * by repeated taps on the title.
 */
package com.elnolor.ecosphere.dn720.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.dn720.DeviceManager;
import com.elnolor.ecosphere.dn720.device.CommonDevice;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.SwitchType;

public class MoreActivity extends BaseFragmentActivity implements View.OnClickListener {
    private final static String TAG = "MoreActivity";
    private CommonDevice mDevice;
    private TextView mBlockState;
    private Context mContext;
    /**
     * These track taps for showFirmware: the time of the current burst's first tap, or 0 when no
     * burst is running, and the taps counted so far.
     */
    private long clickTime = 0;
    private int clickCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.dn720_activity_more);
        mBlockState = (TextView) findViewById(R.id.tv_block_status);
        initListeners();
        mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
        if (mDevice == null) {
            finish();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reading the state again on every resume keeps the label current after a sub-screen
        // closes.
        getDoNotDisturbOnOff();
    }
    public void back(View view) {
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

    }

    @Override
    public void onClick(View view) {
        // Each menu row either sets an intent for a sub-screen or acts directly and returns, and
        // only the intent path reaches the jid hand-off at the end.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.appointment_time:
                intent = new Intent(MoreActivity.this, AppointmentActivity.class);
                break;
            case R.id.work_log:
                intent = new Intent(MoreActivity.this, WorkLogActivity.class);
                break;
            case R.id.do_not_disturb:
                intent = new Intent(MoreActivity.this, DoNotDisturbActivity.class);
                break;
            case R.id.rename:
                intent = new Intent(MoreActivity.this, RenameActivity.class);
                break;
            case R.id.consumable_timing:
                intent = new Intent(MoreActivity.this, ConsumablesActivity.class);
                break;
            case R.id.locate_robot:
                // Locating sends one request to the robot and shows a hint on success; a failure
                // is only logged.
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
                return;
            case R.id.titleContent:
                showFirmware();
                return;
            case R.id.firmware_version:
                // This is the last case, so control falls straight through to the intent launch.
                intent = new Intent(MoreActivity.this, FirmwareVersionActivity.class);
        }
        if (intent != null) {
            // Sub-screens resolve the device from this extra, as DoNotDisturbActivity and
            // FirmwareVersionActivity do through DeviceManager.getDevice.
            intent.putExtra("jid", getIntent().getStringExtra("jid"));
            startActivity(intent);
        }
    }

    // Five taps on the title within a second reveal the firmware version entry
    private void showFirmware() {
        if (clickTime == 0) {
            clickTime = System.currentTimeMillis();
        }
        // Taps within 1000 ms of the burst's first tap are counted, the first tap included. A
        // later tap clears the burst without being counted, and the tap after it starts a new
        // burst. For example, taps at 0, 200, 400, 600 and 800 ms reach 5, while a tap at 1200 ms
        // resets instead.
        if (System.currentTimeMillis() - clickTime < 1000) {
            clickCount++;
        } else {
            clickTime = 0;
            clickCount = 0;
        }
        // Once the entry is shown the burst resets, so further taps start counting from zero.
        if (clickCount >= 5) {
            findViewById(R.id.firmware_version).setVisibility(View.VISIBLE);
            clickTime = 0;
            clickCount = 0;
        }
    }


    /**
     * 获取免打扰模式开关状态
     */
    private void getDoNotDisturbOnOff() {
        mDevice.getmRobot().GetOnOff(SwitchType.BLOCK, new EcoRobotResponseListener<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                LogUtil.i(TAG, "=== GetOnOff BLOCK success aBoolean=" + aBoolean);
                // A null result, false, or a failed request all show the mode as closed.
                if (aBoolean != null && aBoolean) {
                    mBlockState.setText(getString(R.string.random_deebot_open));
                } else {

                    mBlockState.setText(getString(R.string.random_deebot_close));
                }
            }

            @Override
            public void onErr(int i, String s) {
                Toast.makeText(MoreActivity.this, getString(R.string.random_deebot_load_error), Toast.LENGTH_SHORT).show();
                mBlockState.setText(getString(R.string.random_deebot_close));
            }
        });
    }
}
