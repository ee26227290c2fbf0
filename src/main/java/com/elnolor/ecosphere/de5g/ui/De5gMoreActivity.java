/*
 * Robot settings screen that extends the shared more screen with a suction row and points the
 * nickname and schedule rows to their model-specific screens. On creation it asks the robot for
 * its suction level, then hides the spinner and shows the label when an answer arrives. The level
 * is kept in mCleanSpeed so the suction row can pass it to CleanSuctionActivity. The saved level
 * comes back through onActivityResult and updates the label.
 */
package com.elnolor.ecosphere.de5g.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnolor.ecosphere.debot930.ui.CleanAppointmentActivity;
import com.elnolor.ecosphere.debot930.ui.MoreActivity;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.PublicMethodUtil;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

public class De5gMoreActivity extends MoreActivity {
    private ProgressBar mProgressSuction;
    private TextView mSuctionText;
    private CleanSpeed mCleanSpeed;
    /**
     * Request code for the suction screen. CleanSuctionActivity also returns it as its result
     * code.
     */
    public static int CLEAN_SUCTION_REQUEST_CODE = 10;

    @Override
    protected void onAfterActivityCreate() {
        super.onAfterActivityCreate();
        mProgressSuction = (ProgressBar) findViewById(R.id.progressBar_suction);
        mSuctionText = (TextView) findViewById(R.id.tv_is_suction);
        // These listeners are set after the parent's setup, and a view keeps only one click
        // listener, so these handle taps on the three rows.
        findViewById(R.id.rly_robot_nickname).setOnClickListener(robotNickNameClickListener);
        findViewById(R.id.rly_suction).setOnClickListener(suctionClickListener);
        findViewById(R.id.rly_schlue).setOnClickListener(schelueTaskLayout_Listener);
        // The query starts after the label and spinner are found, because its callbacks use both.
        loadSuction();
    }

    private View.OnClickListener robotNickNameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PublicMethodUtil.startIntentActivity(
                    De5gMoreActivity.this, De5gRobotNickNameActivity.class);
        }
    };

    private View.OnClickListener schelueTaskLayout_Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent cleanplanIntent = new Intent(De5gMoreActivity.this, CleanAppointmentActivity.class);
            cleanplanIntent.putExtra("data", device);
            cleanplanIntent.putExtra("isDe5g", true);
            startActivity(cleanplanIntent);
        }
    };

    private View.OnClickListener suctionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(De5gMoreActivity.this, CleanSuctionActivity.class);
            intent.putExtra("data", device);
            // The level is passed only after a successful query. Otherwise CleanSuctionActivity
            // gets no extra and queries the robot itself.
            if (mCleanSpeed != null) {
                intent.putExtra("suction", mCleanSpeed.getValue());
            }
            startActivityForResult(intent, CLEAN_SUCTION_REQUEST_CODE);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.more_de5g_activity;
    }

    private void loadSuction() {
        dr930DeviceManager.robot.GetCleanSpeed(new EcoRobotResponseListener<CleanSpeed>() {
            @Override
            public void onResult(CleanSpeed result) {
                mCleanSpeed = result;
                mProgressSuction.setVisibility(View.GONE);
                mSuctionText.setVisibility(View.VISIBLE);
                // Only STANDARD and STRONG set a label. Any other result shows the label with its
                // existing text, but mCleanSpeed still stores that result.
                if (result == CleanSpeed.STANDARD) {
                    mSuctionText.setText(getString(R.string.dg726_biaoZhun));
                } else if(result == CleanSpeed.STRONG){
                    mSuctionText.setText(getString(R.string.dg726_qiangJin));
                }
            }

            @Override
            public void onErr(int what, String reason) {
                // On error the label is shown anyway and mCleanSpeed stays null, so the suction
                // row will not pass a level.
                mProgressSuction.setVisibility(View.GONE);
                mSuctionText.setVisibility(View.VISIBLE);
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. If the suction screen closes without calling setResult, data
        // is null and nothing changes.
        if(requestCode == CLEAN_SUCTION_REQUEST_CODE){
            if(data != null){
                String suction = data.getStringExtra("suction");
                TextUtils.isEmpty(suction);
                // The returned value is mapped back to a level. Only STANDARD or STRONG changes
                // the label text.
                mCleanSpeed = CleanSpeed.getEnum(suction);
                if (mCleanSpeed == CleanSpeed.STANDARD) {
                    mSuctionText.setText(getString(R.string.suction_standard));
                } else if(mCleanSpeed == CleanSpeed.STRONG){
                    mSuctionText.setText(getString(R.string.suction_powerful));
                }
            }
        } else {
            // Results for any other request go to the parent's handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
