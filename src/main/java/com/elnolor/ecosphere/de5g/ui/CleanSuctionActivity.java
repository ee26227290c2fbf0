/*
 * Lets the user pick standard or strong suction and saves the choice to the robot. The current
 * level comes from the "suction" intent extra, or from a robot query when that extra is empty.
 * Tapping an option only updates cleanSpeed and the check icons. Save sends the level to the robot
 * and, on success, returns it to the caller and finishes. If the query fails, a dialog closes the
 * screen.
 */
package com.elnolor.ecosphere.de5g.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.LanguageSelectHelper;
import com.elnolor.ecosphere.debot930.ui.Deebot930BaseActivity;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

public class CleanSuctionActivity extends Deebot930BaseActivity implements View.OnClickListener {
    private ECOActionBar mECOActionBar;

    private ImageView mStandardIcon;
    private ImageView mMaxIcon;
    /**
     * The level that save sends. It stays STANDARD unless the extra, the query result or a tap
     * changes it.
     */
    private CleanSpeed cleanSpeed = CleanSpeed.STANDARD;

    @Override
    protected void onAfterActivityCreate() {
        super.onAfterActivityCreate();

        mECOActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
        mECOActionBar.setTitle(getString(R.string.suction));
        mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
        mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
        // English gets a text save button and other languages an icon. Both use the save id, so
        // onClick handles them the same way.
        if ("en".equals(LanguageSelectHelper.getLangueType())) {
            mECOActionBar.addRightText2(R.string.random_deebot_btn_save, R.id.save, this);
        }else{
            mECOActionBar.addRightButton(R.drawable.fangdarao_queren, R.id.save, this);
        }
        mECOActionBar.setTitleStyleBold(true);
        mECOActionBar.findViewById(R.id.save).setOnClickListener(this);

        mStandardIcon = (ImageView) findViewById(R.id.suction_standard_icon);
        mMaxIcon = (ImageView) findViewById(R.id.suction_max_icon);
        findViewById(R.id.suction_standard).setOnClickListener(this);
        findViewById(R.id.suction_max).setOnClickListener(this);
        // De5gMoreActivity puts this extra only when its own query succeeded. An empty value here
        // means this screen must ask the robot itself.
        String suction = getIntent().getStringExtra("suction");
        if (TextUtils.isEmpty(suction)) {
            load();
        } else {
            // Any value that getEnum does not map to STANDARD selects the strong option.
            if (CleanSpeed.getEnum(suction) == CleanSpeed.STANDARD) {
                changeSuction(false);
            } else {
                changeSuction(true);
            }
        }
    }

    /**
     * Keeps cleanSpeed and the two icons in step, with exactly one icon visible for the selected
     * level.
     */
    private void changeSuction(boolean max) {
        if (!max) {
            cleanSpeed = CleanSpeed.STANDARD;
            mStandardIcon.setVisibility(View.VISIBLE);
            mMaxIcon.setVisibility(View.GONE);
        } else {
            cleanSpeed = CleanSpeed.STRONG;
            mStandardIcon.setVisibility(View.GONE);
            mMaxIcon.setVisibility(View.VISIBLE);
        }
    }

    private void load() {
        dr930DeviceManager.robot.GetCleanSpeed(new EcoRobotResponseListener<CleanSpeed>() {
            @Override
            public void onResult(CleanSpeed result) {
                // A result other than STANDARD or STRONG leaves cleanSpeed and the icons
                // unchanged.
                if (result == CleanSpeed.STANDARD) {
                    changeSuction(false);
                } else if(result == CleanSpeed.STRONG){
                    changeSuction(true);
                }
            }

            @Override
            public void onErr(int what, String reason) {
                // Without a known level the screen is not usable, so the dialog's confirm button
                // finishes the activity.
                showDialogTip(getString(R.string.network_error), getString(R.string.determine), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }, null);
            }
        });
    }

    /**
     * The final parameter hides the field and lets the callback put the same value into the result
     * intent.
     */
    private void save(final CleanSpeed cleanSpeed) {
        if(cleanSpeed == CleanSpeed.STANDARD){
            // Records the chosen level for analytics before the request is sent.
            BigdataManager.getInstance().sendOperate("ROBOT_WIND_CHANGE", "标准");
        }else if(cleanSpeed == CleanSpeed.STRONG){
            BigdataManager.getInstance().sendOperate("ROBOT_WIND_CHANGE", "强劲");
        }
        // The progress dialog stays up until one of the two callbacks cancels it.
        AnimationDialog.getInstance().showProgress(this);
        dr930DeviceManager.robot.SetCleanSpeed(cleanSpeed, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object result) {
                AnimationDialog.getInstance().cancle(CleanSuctionActivity.this);
                Intent intent = new Intent();
                intent.putExtra("suction", cleanSpeed.getValue());
                // The result code is CLEAN_SUCTION_REQUEST_CODE. The caller's handler checks only
                // the request code and whether data is non-null.
                setResult(De5gMoreActivity.CLEAN_SUCTION_REQUEST_CODE, intent);
                finish();
            }

            @Override
            public void onErr(int what, String reason) {
                // On failure only the dialog closes. The screen stays open so the user can save
                // again.
                AnimationDialog.getInstance().cancle(CleanSuctionActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back arrow closes the screen without saving.
        if (id == com.example.ecosphere.R.id.back) {
            finish();
        } else if (id == R.id.save) {
            save(cleanSpeed);
        } else if (id == R.id.suction_standard) {
            changeSuction(false);
        } else if (id == R.id.suction_max) {
            changeSuction(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clean_suction;
    }
}
