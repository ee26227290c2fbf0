/*
 * Lists the current warnings of one robot, found through the "jid" extra: device errors first,
 * then consumables that are due, then consumables that have timed out. initErrorList flattens
 * these from the device module into mErrList once, in onCreate, and WarnListAdpter renders each
 * entry according to its ErrorType. Consumable rows open ConsumablesActivity at that component's
 * page, while device-error rows show text only. The list is not rebuilt while the activity stays
 * open.
 */
package com.elnolor.ecosphere.randomdeebot.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.randomdeebot.DeviceErrUtil;
import com.elnolor.ecosphere.randomdeebot.DeviceManager;
import com.elnolor.ecosphere.randomdeebot.device.CommonDevice;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DeviceErr;

import java.util.ArrayList;

public class WarningActivity extends BaseFragmentActivity {

    /**
     * Tags what ErrorWarn.error holds: DEVICE carries a DeviceErr, while CDUE and CTIMEOUT carry a
     * ComponentType. getView casts by this tag, so the tag and the object must match.
     */
    enum ErrorType {
        DEVICE, CDUE, CTIMEOUT
    }

    class ErrorWarn {
        ErrorType type;
        Object error;

        public ErrorWarn(ErrorType type, Object error) {
            this.type = type;
            this.error = error;
        }
    }

    private CommonDevice mDevice;
    private ListView warnListview;
    /**
     * Filled by initErrorList and read by position in the adapter; its order is the order of the
     * rows.
     */
    private ArrayList<ErrorWarn> mErrList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.random_deebot_activity_warning);

        mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));

        if (mDevice == null) {
            finish();
            return;
        }
        initErrorList();

        warnListview = (ListView) findViewById(R.id.warn_listview);
        warnListview.setAdapter(new WarnListAdpter());
    }

    private void initErrorList() {
        // Cleared first so that a repeated call does not duplicate entries.
        mErrList.clear();
        if (mDevice.getmDeviceModule().getmDeviceError() != null) {
            for (DeviceErr err : mDevice.getmDeviceModule().getmDeviceError()) {
                // NO_ERROR is always skipped. BATTERY_LOW is kept only for DN622, so the
                // low-battery title in getView can appear only for that type.
                if (mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN622.getCls())) {
                    if (err != DeviceErr.NO_ERROR) {
                        mErrList.add(new ErrorWarn(ErrorType.DEVICE, err));
                    }
                } else {
                    if (err != DeviceErr.NO_ERROR && err != DeviceErr.BATTERY_LOW) {
                        mErrList.add(new ErrorWarn(ErrorType.DEVICE, err));
                    }
                }
            }
        }
        // Due entries are added before timed-out ones, and a component present in both lists gets
        // two rows.
        for (ComponentType type : mDevice.getmDeviceModule().getmConsumableDue()) {
            mErrList.add(new ErrorWarn(ErrorType.CDUE, type));
        }
        for (ComponentType type : mDevice.getmDeviceModule().getmConsumableTimeOut()) {
            mErrList.add(new ErrorWarn(ErrorType.CTIMEOUT, type));
        }
    }

    public void back(View v) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    private class WarnListAdpter extends BaseAdapter {

        @Override
        public int getCount() {
            return mErrList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; getView reads mErrList directly by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // Every call inflates a new row, so the listener and arrow visibility set below apply
            // to that row alone.
            convertView = LayoutInflater.from(WarningActivity.this).inflate(R.layout.random_deebot_listitem_warn, null);

            TextView titleView = (TextView) convertView.findViewById(R.id.more_text_title);
            TextView bodyView = (TextView) convertView.findViewById(R.id.more_text);
            ImageView arrowIcon = (ImageView) convertView.findViewById(R.id.arrow_icon);
            final ErrorWarn warn = mErrList.get(position);

            // The two consumable branches differ only in the helper that builds the body text;
            // they share the title, the arrow and the click target.
            if (warn.type == ErrorType.CTIMEOUT) {
                bodyView.setText(ConsumablesActivity.initConsumeTimeoutString2(WarningActivity.this, (ComponentType) warn.error));
                titleView.setText(getString(R.string.random_deebot_warn_title2));

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WarningActivity.this, ConsumablesActivity.class);
                        intent.putExtra("jid", mDevice.getmJID());
                        // The component's value selects the page that ConsumablesActivity opens
                        // on; the jid comes from the device, not from this activity's intent.
                        intent.putExtra("page", ((ComponentType) warn.error).getValue());
                        startActivity(intent);
                    }
                });
                arrowIcon.setVisibility(View.VISIBLE);
            } else if (warn.type == ErrorType.CDUE) {
                bodyView.setText(ConsumablesActivity.initConsumeDueString2(WarningActivity.this, (ComponentType) warn.error));
                titleView.setText(getString(R.string.random_deebot_warn_title2));

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WarningActivity.this, ConsumablesActivity.class);
                        intent.putExtra("jid", mDevice.getmJID());
                        intent.putExtra("page", ((ComponentType) warn.error).getValue());
                        startActivity(intent);
                    }
                });
                arrowIcon.setVisibility(View.VISIBLE);
            } else if (warn.type == ErrorType.DEVICE) {
                if ((DeviceErr) warn.error == DeviceErr.BATTERY_LOW) {
                    titleView.setText(getString(R.string.random_deebot_warn_title_low_battery));
                } else {
                    titleView.setText(getString(R.string.random_deebot_warn_title1));
                }

                // For DN622, DN79S and DN79T, DOWN_SENSOR_ABNORMAL gets its own text:
                // dn622_xiaShi_jianChaDianYuan_err while slot or wire charging, and the general
                // down-sensor message otherwise. Every other error or device type goes through
                // DeviceErrUtil with the type's class.
                if ((mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN622.getCls())
                        || mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN79S.getCls())
                        || mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN79T.getCls()))
                        && (DeviceErr) warn.error == DeviceErr.DOWN_SENSOR_ABNORMAL) {
                    if (mDevice.getmDeviceModule().getmChargeState() == ChargeState.SLOT_CHARGING
                            || mDevice.getmDeviceModule().getmChargeState() == ChargeState.WIRE_CHARGING) {
                        bodyView.setText(GlobalApplication.instance().getString(R.string.dn622_xiaShi_jianChaDianYuan_err));
                    } else {
                        bodyView.setText(GlobalApplication.instance().getString(R.string.random_deebot_warn_down_sensor_abnormal));
                    }
                } else {
                    bodyView.setText(
                            DeviceErrUtil.getErrorBobyString((DeviceErr) warn.error, mDevice.getmDeviceType().getCls()));
                }
                arrowIcon.setVisibility(View.GONE);
                // Device-error rows get no click handler and no arrow, so tapping them does
                // nothing.
                convertView.setOnClickListener(null);
            }

            return convertView;
        }
    }

}
