/*
 * Lists the warnings of one device, which it finds from the "jid" intent extra. initErrorList
 * flattens the module's error list and two consumable lists into mErrList as tagged ErrorWarn
 * entries. WarnListAdpter then renders each entry with a title and body chosen by its tag.
 * Consumable rows open Consumables_dg726Activity; device error rows hide the arrow and take no
 * click. The list is built once in onCreate, so it shows the device state at that moment.
 */
package com.elnolor.ecosphere.dg726.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.dg726.DeviceErrUtil;
import com.elnolor.ecosphere.dg726.DeviceManager;
import com.elnolor.ecosphere.dg726.device.CommonDevice;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DeviceErr;

import java.util.ArrayList;

public class Warning_dg726Activity extends BaseFragmentActivity {
    private ListView warnListview;

    private CommonDevice mDevice;

    /**
     * Holds one entry per shown warning, in display order: device errors first, then entries from
     * getmConsumableDue, then entries from getmConsumableTimeOut.
     */
    private ArrayList<ErrorWarn> mErrList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg726_activity_warning);

        mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
        if (mDevice == null) {
            finish();
            return;
        }

        // The list is filled before the adapter is set, so getCount sees every entry on the first
        // draw.
        initErrorList();
        warnListview=(ListView)findViewById(R.id.warn_listview);
        warnListview.setAdapter(new WarnListAdpter());
    }

    private void initErrorList() {
        // Clearing first keeps entries from doubling if this method runs again.
        mErrList.clear();

        if(mDevice.getmDeviceModule().getmDeviceError()!=null) {
            for (DeviceErr tempErr : mDevice.getmDeviceModule().getmDeviceError()) {
                // NO_ERROR and BATTERY_LOW are never listed. HOST_HANG is tagged ABNORMITY so it
                // gets its own title, and every other error is tagged DEVICE.
                if (tempErr != DeviceErr.NO_ERROR && tempErr != DeviceErr.BATTERY_LOW) {
                    if(tempErr == DeviceErr.HOST_HANG){
                        mErrList.add(new ErrorWarn(ErrorType.ABNORMITY, tempErr));
                    }else{
                        mErrList.add(new ErrorWarn(ErrorType.DEVICE, tempErr));
                    }
                }
            }
        }
        // Each component becomes one row. A component present in both consumable lists appears
        // twice, once under each tag.
        for (ComponentType componentType : mDevice.getmDeviceModule().getmConsumableDue()) {
            mErrList.add(new ErrorWarn(ErrorType.CDUE, componentType));
        }

        for (ComponentType componentType : mDevice.getmDeviceModule().getmConsumableTimeOut()) {
            mErrList.add(new ErrorWarn(ErrorType.CTIMEOUT, componentType));
        }
    }

    public void back(View v) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }




    /**
     * Adapter over mErrList. Each getView call inflates a new row and wires its text and click
     * behaviour from the entry's tag.
     */
    private class WarnListAdpter extends BaseAdapter {

        @Override
        public int getCount() {
            return mErrList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {
            View mView = LayoutInflater.from(Warning_dg726Activity.this).inflate(R.layout.dg726_deebot_listitem_warn, null);
            TextView titleTv = (TextView) mView.findViewById(R.id.more_text_title);
            TextView bodyTv = (TextView) mView.findViewById(R.id.more_text);
            ImageView arrowIcon = (ImageView) mView.findViewById(R.id.arrow_icon);

            final ErrorWarn warn = mErrList.get(position);

            // The casts below rely on the pairing made in initErrorList: CTIMEOUT and CDUE carry a
            // ComponentType, while DEVICE and ABNORMITY carry a DeviceErr.
            if (warn.type == ErrorType.CTIMEOUT) {
                bodyTv.setText(Consumables_dg726Activity.initConsumeTimeoutString2(Warning_dg726Activity.this, (ComponentType)warn.error));
                titleTv.setText(getString(R.string.random_deebot_warn_title2));
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(Warning_dg726Activity.this, Consumables_dg726Activity.class);
                        intent.putExtra("jid", mDevice.getmJID());
                        // The component's value goes in the "page" extra along with the device
                        // jid.
                        intent.putExtra("page", ((ComponentType)warn.error).getValue());
                        startActivity(intent);
                    }
                });
            } else if (warn.type == ErrorType.CDUE) {
                bodyTv.setText(Consumables_dg726Activity.initConsumeDueString2(Warning_dg726Activity.this, (ComponentType)warn.error));
                titleTv.setText(getString(R.string.random_deebot_warn_title2));
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(Warning_dg726Activity.this, Consumables_dg726Activity.class);
                        intent.putExtra("jid", mDevice.getmJID());
                        intent.putExtra("page", ((ComponentType)warn.error).getValue());
                        startActivity(intent);
                    }
                });
            } else if (warn.type == ErrorType.DEVICE) {
                bodyTv.setText(DeviceErrUtil.getErrorBobyString((DeviceErr)warn.error, mDevice.getmDeviceType().getCls()));
                titleTv.setText(getString(R.string.random_deebot_warn_title1));
                // Device error rows hide the arrow and set no click listener, so tapping them does
                // nothing.
                arrowIcon.setVisibility(View.GONE);
            } else if (warn.type == ErrorType.ABNORMITY) {
                bodyTv.setText(DeviceErrUtil.getErrorBobyString((DeviceErr)warn.error, mDevice.getmDeviceType().getCls()));
                titleTv.setText(getString(R.string.dg726_abnormal_warning));
                arrowIcon.setVisibility(View.GONE);
            }
            return mView;
        }

    }

    /**
     * Tags set in initErrorList: DEVICE and ABNORMITY for device errors, CDUE and CTIMEOUT for the
     * two consumable lists.
     */
    enum ErrorType {
        DEVICE,
        CDUE,
        CTIMEOUT,
        ABNORMITY
    }

    /**
     * Pairs a tag with its payload; error holds a DeviceErr or a ComponentType depending on type.
     */
    class ErrorWarn {
        ErrorType type;
        Object error;

        public ErrorWarn(ErrorType errorType, Object errorObj) {
            type = errorType;
            error = errorObj;
        }
    }
}
