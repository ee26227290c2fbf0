/*
 * Lists the warnings of one device, found by the jid extra. initErrorList turns the device
 * module's error list and its due and timed-out consumable lists into ErrorWarn entries, and a
 * list adapter renders each entry as a row. Consumable rows open the consumables screen at that
 * component's page. Device and host-abnormal rows show text only, with their arrow hidden. The
 * list is built once in onCreate, before the adapter is set, and the adapter reads it by position.
 */
package com.elnolor.ecosphere.dn720.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.dn720.DeviceErrUtil;
import com.elnolor.ecosphere.dn720.DeviceManager;
import com.elnolor.ecosphere.dn720.device.CommonDevice;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DeviceErr;

import java.util.ArrayList;

public class WarningActivity extends BaseFragmentActivity {


    private CommonDevice mDevice;
    private ListView warnListview;
    /**
     * Filled by initErrorList and read by the adapter. The order of the entries is the display
     * order.
     */
    private ArrayList<ErrorWarn> mErrList = new ArrayList<ErrorWarn>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dn720_activity_warning);

        mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
        if (mDevice == null) {
            finish();
            return;
        }
        initErrorList();
        warnListview = (ListView) findViewById(R.id.warn_listview);
        warnListview.setAdapter(new WarnListAdpter());
    }

    private void initErrorList(){
        // Cleared first so that rebuilding the list never leaves duplicate entries.
        mErrList.clear();
        // A null error list is skipped, which leaves only the consumable entries.
        if (mDevice.getmDeviceModule().getmDeviceError() != null) {
            for (DeviceErr error : mDevice.getmDeviceModule().getmDeviceError()) {
                // 电量低不报警=》图标已体现
                if (error == DeviceErr.NO_ERROR
                        || error == DeviceErr.BATTERY_LOW) {
                    continue;
                } else if (error == DeviceErr.HOST_HANG) {
                    //主机异常
                    mErrList.add(new ErrorWarn(ErrorType.ABNORMITY, error));
                } else {
                    // Every other error value, including any not named here, is shown as a device
                    // warning.
                    mErrList.add(new ErrorWarn(ErrorType.DEVICE, error));
                }
            }
        }

        // Device errors come first, then due consumables, then timed-out ones, and the list shows
        // them in this order.
        for (ComponentType type : mDevice.getmDeviceModule()
                .getmConsumableDue()) {
            mErrList.add(new ErrorWarn(ErrorType.CDUE, type));
        }
        for (ComponentType type : mDevice.getmDeviceModule()
                .getmConsumableTimeOut()) {
            mErrList.add(new ErrorWarn(ErrorType.CTIMEOUT, type));
        }
    }

    public void back(View v) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    /**
     * Reads mErrList directly by position, so the list must be complete before this adapter is
     * set.
     */
    private class WarnListAdpter extends BaseAdapter {
        @Override
        public int getCount() {
            return mErrList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing convertView. As a result, no
            // hidden arrow or click listener carries over from an earlier row.
            convertView = LayoutInflater.from(WarningActivity.this).inflate(
                    R.layout.dn720_deebot_listitem_warn, null);

            TextView tvTitle = (TextView) convertView
                    .findViewById(R.id.more_text_title);
            TextView tvText = (TextView) convertView.findViewById(R.id.more_text);
            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.arrow_icon);
            // Declared final so the click listeners below can capture it.
            final ErrorWarn warn = mErrList.get(position);

            // The cast of warn.error relies on the pairing made in initErrorList; a mismatched
            // type and value would fail with a ClassCastException here.
            if (warn.type == ErrorType.CTIMEOUT) {
                tvText.setText(ConsumablesActivity.initConsumeTimeoutString2(
                        WarningActivity.this, ((ComponentType) warn.error)));
                tvTitle.setText(getString(R.string.random_deebot_warn_title2));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WarningActivity.this,
                                ConsumablesActivity.class);
                        intent.putExtra("jid", mDevice.getmJID());
                        // The component's value is passed as the page extra, so the consumables
                        // screen can open at that component.
                        intent.putExtra("page", ((ComponentType) warn.error).getValue());
                        startActivity(intent);
                    }
                });
            } else if (warn.type == ErrorType.CDUE) {
                tvText.setText(ConsumablesActivity.initConsumeDueString2(
                        WarningActivity.this, ((ComponentType) warn.error)));
                tvTitle.setText(getString(R.string.random_deebot_warn_title2));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WarningActivity.this,
                                ConsumablesActivity.class);
                        intent.putExtra("jid", mDevice.getmJID());
                        intent.putExtra("page", ((ComponentType) warn.error).getValue());
                        startActivity(intent);
                    }
                });
            } else if (warn.type == ErrorType.DEVICE) {
                tvText.setText(DeviceErrUtil.getErrorBobyString(
                        ((DeviceErr) warn.error), mDevice.getmDeviceType()
                                .getCls()));
                tvTitle.setText(getString(R.string.random_deebot_warn_title1));
                // Device warnings have no click listener, so the arrow is hidden.
                ivIcon.setVisibility(View.GONE);
            }else if(warn.type==ErrorType.ABNORMITY){
                tvText.setText(DeviceErrUtil.getErrorBobyString(
                        ((DeviceErr) warn.error), mDevice.getmDeviceType()
                                .getCls()));
                // Host-abnormal errors get their own title but use the same body-text lookup as
                // other device errors.
                tvTitle.setText(getString(R.string.dn720_abnormal_warning));
                ivIcon.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
    enum ErrorType {
        /**
         * DEVICE and ABNORMITY entries wrap a DeviceErr value, while CDUE and CTIMEOUT entries
         * wrap a ComponentType value.
         */
        DEVICE, CDUE, CTIMEOUT,ABNORMITY
    }

    class ErrorWarn {

        ErrorType type;
        /**
         * Holds a DeviceErr or a ComponentType, depending on type; readers cast it according to
         * that type.
         */
        Object error;

        public ErrorWarn(ErrorType type, Object error) {
            this.type = type;
            this.error = error;
        }
    }

}
