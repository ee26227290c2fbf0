/*
 * Shows the firmware version and serial number of the device named by the intent's jid extra,
 * filled in from one GetVersion request while a progress bar spins.
 */
package com.elnolor.ecosphere.dn720.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.dn720.DeviceManager;
import com.elnolor.ecosphere.dn720.device.CommonDevice;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

public class FirmwareVersionActivity extends BaseFragmentActivity {
    private TextView mVersion, mSN;
    private ProgressBar mProgress;
    private CommonDevice mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.random_deebot_activity_firmware_version);
        mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
        if (mDevice == null) {
            finish();
            return;
        }
        mVersion = (TextView) findViewById(R.id.tv_version);
        mSN = (TextView) findViewById(R.id.tv_SN);
        mProgress = (ProgressBar) findViewById(R.id.progressBar);
        // The version is requested with an empty string argument, and both outcomes hide the
        // progress bar.
        mDevice.getmRobot().GetVersion("", new EcoRobotResponseListener<String>() {
            @Override
            public void onResult(String s) {
                // A null version leaves the version label as it was laid out.
                if (s != null) {
                    mVersion.setText(getString(R.string.random_deebot_firmware_v) + s);
                }
                if (mDevice.getmJID() != null) {
                    // The serial is the JID part before '@', e.g. "abc@xyz" shows "SN:abc"; it is
                    // filled only on a successful response.
                    mSN.setText("SN:" + mDevice.getmJID().split("@")[0]);
                }
                mProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onErr(int i, String s) {
                mProgress.setVisibility(View.INVISIBLE);
                Toast.makeText(FirmwareVersionActivity.this, getString(R.string.random_deebot_load_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void back(View view) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }
}
