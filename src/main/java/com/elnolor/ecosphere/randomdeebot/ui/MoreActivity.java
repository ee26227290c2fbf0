/*
 * Shows the "more" settings screen for one robot, found in DeviceManager by the "jid" intent
 * extra, and closes at once if no device matches. onCreate hides or shows rows according to the
 * device type's class. A row click either opens another screen with the same jid forwarded or, for
 * locate_robot, sends a LocateMe command limited to one per four seconds. Each onResume asks the
 * robot for its BLOCK switch and writes open or close into the status text, and tapping the title
 * five times quickly reveals the firmware_version row.
 */
package com.elnolor.ecosphere.randomdeebot.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.randomdeebot.DeviceManager;
import com.elnolor.ecosphere.randomdeebot.device.CommonDevice;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.view.ThinnerDeebotTilteView;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.SwitchType;

public class MoreActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "MoreActivity";
    private Context mContext;
    private CommonDevice mDevice;

    private TextView mBlockState;
    /**
     * Tap-counter state for showFirmware: clickTime is when the current two-second window began (0
     * means no window), and clickCount is the number of taps counted in it.
     */
    private long clickTime = 0;
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.random_deebot_activity_more);
        // These lookups must come before initListeners, which sets a click listener on
        // tv_dn79s_qingSaoXiLi and would hit a null field otherwise.
        tv_dn79s_qingSaoXiLi = findViewById(R.id.tv_dn79s_qingSaoXiLi);
        view_dn79s_qingSaoXiLi = findViewById(R.id.view_dn79s_qingSaoXiLi);
        thinnerDeebotTilteView = findViewById(R.id.thinnerDeebotTilteView);
        mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));

        if (mDevice == null) {
            finish();
            return;
        }

        mBlockState = findViewById(R.id.tv_block_status);

        initListeners();

        // Type checks compare getCls() values. The blocks are separate ifs, so a type matching
        // more than one has the rows of every matching block hidden.
        if (mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN622.getCls())) {
            findViewById(R.id.work_log).setVisibility(View.GONE);
            findViewById(R.id.do_not_disturb).setVisibility(View.GONE);
            findViewById(R.id.view_yuYueQingSao).setVisibility(View.GONE);
            findViewById(R.id.view_1ingSaoLog).setVisibility(View.GONE);
        }

        if (mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_SLIM.getCls())) {
            findViewById(R.id.line_locatteme_upper).setVisibility(View.GONE);
            findViewById(R.id.locate_robot).setVisibility(View.GONE);
            findViewById(R.id.line_locatteme_bottom).setVisibility(View.GONE);
        }
        // Mini2 hides the most rows, including consumable_timing and the locate row with its
        // divider lines.
        if (mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_Mini2.getCls())) {
            findViewById(R.id.line_locatteme_upper).setVisibility(View.GONE);
            findViewById(R.id.locate_robot).setVisibility(View.GONE);
            findViewById(R.id.line_locatteme_bottom).setVisibility(View.GONE);
            findViewById(R.id.work_log).setVisibility(View.GONE);
            findViewById(R.id.do_not_disturb).setVisibility(View.GONE);
            findViewById(R.id.consumable_timing).setVisibility(View.GONE);
            findViewById(R.id.view_yuYueQingSao).setVisibility(View.GONE);
            findViewById(R.id.view_1ingSaoLog).setVisibility(View.GONE);
            findViewById(R.id.line_above_consumable).setVisibility(View.GONE);

        }

        // The tv_dn79s_qingSaoXiLi row and its view are shown only for DN79S and DN79T and set
        // GONE for every other type, so their visibility in the layout does not matter.
        if (mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN79S.getCls()) || mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN79T.getCls())) {
            tv_dn79s_qingSaoXiLi.setVisibility(View.VISIBLE);
            view_dn79s_qingSaoXiLi.setVisibility(View.VISIBLE);
            findViewById(R.id.work_log).setVisibility(View.GONE);
            findViewById(R.id.view_1ingSaoLog).setVisibility(View.GONE);
            findViewById(R.id.do_not_disturb).setVisibility(View.GONE);//免打扰
            findViewById(R.id.line_above_consumable).setVisibility(View.GONE);
        } else {
            tv_dn79s_qingSaoXiLi.setVisibility(View.GONE);
            view_dn79s_qingSaoXiLi.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying in onResume rather than onCreate lets the status text pick up a change made in
        // DoNotDisturbActivity once the user comes back.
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
        locate_robot = (TextView) findViewById(R.id.locate_robot);
        tv_dn79s_qingSaoXiLi.setOnClickListener(this);
    }

    private TextView locate_robot;
    private ThinnerDeebotTilteView thinnerDeebotTilteView;
    /**
     * Time of the last LocateMe that was actually sent; read and updated only by isResponding.
     */
    private long lastLocateMeClickTime;
    private TextView tv_dn79s_qingSaoXiLi;
    private View view_dn79s_qingSaoXiLi;

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Cases that open a screen only set intent; the locate and title cases leave intent null,
        // so nothing is started for them.
        switch (v.getId()) {
            case R.id.appointment_time:
                intent = new Intent(this, AppointmentActivity.class);
                break;
            case R.id.work_log:
                intent = new Intent(this, WorkLogActivity.class);
                break;
            case R.id.do_not_disturb:
                intent = new Intent(this, DoNotDisturbActivity.class);
                break;
            case R.id.rename:
                intent = new Intent(this, RenameActivity.class);
                break;
            case R.id.consumable_timing:
                intent = new Intent(this, ConsumablesActivity.class);
                break;
            case R.id.locate_robot:

                LogUtil.e(TAG, "==== click locate deebot");
                // A tap within four seconds of the last accepted one is dropped with no command
                // and no message.
                if (isResponding()) {
                    return;
                }

                mDevice.getmRobot().LocateMe(new EcoRobotResponseListener<Object>() {
                    @Override
                    public void onResult(Object o) {
                        LogUtil.i(TAG, "=== LocateMe success o = " + o);
                        // The toast appears only on success; errors are only logged.
                        Toast.makeText(mContext, mContext.getString(R.string.random_deebot_find_robot_hint), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onErr(int i, String s) {
                        LogUtil.e(TAG, "=== FactoryReset LocateMe i=" + i + ",s=" + s);
                    }
                });
                break;
            case R.id.firmware_version:
                intent = new Intent(this, FirmwareVersionActivity.class);
                break;
            case R.id.titleContent:
                showFirmware();
                break;
            case R.id.tv_dn79s_qingSaoXiLi:
                intent = new Intent(this, DN79S_clean_XiLi_Activity.class);
                break;
        }
        if (intent == null)
            return;
        intent.putExtra("jid", getIntent().getStringExtra("jid"));
        startActivity(intent);
    }

    /**
     * Returns true when more than 0 but fewer than 4000 ms have passed since the last accepted
     * call, and records the new time only otherwise. For example, after a tap accepted at 10,000
     * ms, a tap at 12,000 gives 2,000 and is rejected without moving the mark, so a tap at 14,500
     * gives 4,500 and is accepted. A zero or negative gap, as after a clock change, is accepted.
     */
    public boolean isResponding() {
        long time = System.currentTimeMillis();
        if (0 < time - lastLocateMeClickTime && time - lastLocateMeClickTime < 4 * 1000) {
            return true;
        }
        lastLocateMeClickTime = time;
        return false;
    }

    /**
     * Counts taps made within two seconds of the first tap of a window, not of the previous tap.
     * Taps at 0, 400, 800, 1,200 and 1,600 ms reach a count of 5 and show firmware_version. A tap
     * at 2,100 ms instead clears both fields without being counted, and the next tap opens a new
     * window. Once shown, the row is not hidden again here.
     */
    private void showFirmware() {
        if (clickTime == 0) {
            clickTime = System.currentTimeMillis();
        }

        if (System.currentTimeMillis() - clickTime < 2000) {
            clickCount++;
        } else {
            clickTime = 0;
            clickCount = 0;
        }

        if (clickCount >= 5) {
            findViewById(R.id.firmware_version).setVisibility(View.VISIBLE);

            clickTime = 0;
            clickCount = 0;
        }
    }

    private void getDoNotDisturbOnOff() {
        // A null result is treated like false. Both a false result and a failure show the close
        // text, so the error toast is the only sign of a failed query.
        mDevice.getmRobot().GetOnOff(SwitchType.BLOCK, new EcoRobotResponseListener<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                LogUtil.i(TAG, "=== GetOnOff BLOCK success aBoolean=" + aBoolean);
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
