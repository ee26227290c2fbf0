/*
 * Shows the robot's firmware version and a serial number taken from its JID. The device is
 * resolved from the "jid" extra, and the screen finishes if none is found. One asynchronous
 * version request then fills the labels, and the progress bar is hidden whether it succeeds or
 * fails.
 */
package com.elnolor.ecosphere.dg726.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.dg726.DeviceManager;
import com.elnolor.ecosphere.dg726.device.CommonDevice;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

public class FirmwareVersion_dg726Activity extends BaseFragmentActivity {

    private TextView mVersion;
    private TextView mSN;
    private CommonDevice mDevice;
    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.random_deebot_activity_firmware_version_dg726);
        mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
        if (mDevice == null) {
            finish();
            return;
        }

        mVersion = (TextView) findViewById(R.id.tv_version);
        mSN = (TextView) findViewById(R.id.tv_SN);
        mProgress = (ProgressBar) findViewById(R.id.progressBar);

        mDevice.getmRobot().GetVersion("", new EcoRobotResponseListener<String>() {
            @Override
            public void onResult(String s) {
                // The version label stays unchanged on a null result, and the SN line below is
                // filled only on success.
                if (s != null)
                    mVersion.setText(getString(R.string.random_deebot_firmware_v) + s);
                if (mDevice.getmJID() != null) {
                    // The SN is the text before the first "@", so "abc@host" gives "abc"; a JID
                    // without "@" is used whole.
                    String sn = mDevice.getmJID().split("@")[0];
                    mSN.setText("SN:" + sn);
                }
                mProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onErr(int i, String s) {
                mProgress.setVisibility(View.INVISIBLE);
                Toast.makeText(FirmwareVersion_dg726Activity.this, getString(R.string.random_deebot_load_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void back(View v) {
        finish();

        overridePendingTransition(0, android.R.anim.slide_out_right);
    }
}
