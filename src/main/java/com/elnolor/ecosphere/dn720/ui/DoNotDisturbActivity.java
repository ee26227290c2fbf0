/*
 * Lets the user switch the robot's do-not-disturb mode on or off and edit its daily start and end
 * time, for the device whose jid came in the intent. Loading chains two requests: getOnOff reads
 * the switch and, only when it is on, getTime reads the window, fills both 24-hour pickers and
 * sets mTimeLoaded. The progress dialog stays up across both requests. Picker edits are kept only
 * in the mStart/mEnd fields through onTimeChanged and reach the robot when the user leaves.
 */
package com.elnolor.ecosphere.dn720.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elnolor.ecosphere.dn720.DeviceManager;
import com.elnolor.ecosphere.dn720.device.CommonDevice;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.BlockTime;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.SwitchType;

public class DoNotDisturbActivity extends BaseActivity implements View.OnClickListener, TimePicker.OnTimeChangedListener {
    private final static String TAG = "DoNotDisturbActivity";
    private CommonDevice mDevice;
    private ImageView mIVOnOff;
    private LinearLayout mBtnOnOff, mLLContent;
    private RelativeLayout mRLStart, mRLEnd;
    private TextView mTVStart, mTVEnd;
    private TimePicker mTPStart, mTPEnd;
    private BlockTime mBlockTime;
    /**
     * These mirror the robot's switch state; mTimeLoaded becomes true only after a successful
     * getTime and decides whether back tries to save the window.
     */
    private boolean mIsOnOff = false;
    private boolean mTimeLoaded = false;
    /**
     * These defaults, 22:00 to 08:00, are shown and later sent when the robot reports the mode on
     * but returns no window.
     */
    private int mStartHour = 22, mStartMin = 0;
    private int mEndHour = 8, mEndMin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.random_deebot_activity_donotdisturb);
        // Without a device for the jid extra, the screen closes before any view is bound or
        // request made.
        mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
        if (mDevice == null) {
            finish();
            return;
        }
        initViews();
        getOnOff();
    }

    private void initViews() {
        mIVOnOff = (ImageView) findViewById(R.id.img_kaiGuan);
        mBtnOnOff = (LinearLayout) findViewById(R.id.lly_kaiGuan);
        mLLContent = (LinearLayout) findViewById(com.elnolor.utils.R.id.ll_content);
        mRLStart = (RelativeLayout) findViewById(R.id.rly_start);
        mRLEnd = (RelativeLayout) findViewById(R.id.rly_end);
        mTVStart = (TextView) findViewById(R.id.tv_start);
        mTVEnd = (TextView) findViewById(R.id.tv_end);
        mTPStart = (TimePicker) findViewById(R.id.timeP_start);
        mTPEnd = (TimePicker) findViewById(R.id.timeP_end);
        mTPStart.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        mTPEnd.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        mTPStart.setIs24HourView(true);
        mTPEnd.setIs24HourView(true);
        mBtnOnOff.setOnClickListener(this);
        mRLStart.setOnClickListener(this);
        mRLEnd.setOnClickListener(this);
    }

    /**
     * While the switch is on and the time window has loaded, leaving goes through setTime. That only finishes when the window is
     * unchanged or saved successfully. On a save error or an equal start and end,
     * the user stays on this screen.
     */
    public void back(View view) {
        overridePendingTransition(0, android.R.anim.slide_out_right);
        if (mIsOnOff && mTimeLoaded) {
            setTime();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back goes through back() instead of super, so the screen closes only where back
        // or setTime calls finish.
        back(null);
    }

    private String niceTime(int hour, int min) {
        // Builds HH:MM, e.g. hour 8 and minute 5 give "08:05".
        return int2StrLEN2(hour) + ":" + int2StrLEN2(min);
    }

    private String int2StrLEN2(int i) {
        // Prefixing a zero and keeping the last two characters pads single digits: 7 becomes "07"
        // and stays "07", while 22 becomes "022" and is cut to "22". Only values from 0 to 99 keep
        // all their digits.
        String str = "0" + i;
        str = str.substring(str.length() - 2, str.length());
        return str;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lly_kaiGuan:
                // Asks the robot to flip the switch; the icon and mIsOnOff change only in the
                // response callback.
                setOnOff(!mIsOnOff);
                break;

            case R.id.rly_start:
                // Tapping a row toggles its picker; isShown also requires every ancestor to be
                // visible, so a picker inside a hidden content area counts as hidden.
                mTPStart.setVisibility(mTPStart.isShown() ? View.GONE : View.VISIBLE);
                break;

            case R.id.rly_end:
                mTPEnd.setVisibility(mTPEnd.isShown() ? View.GONE : View.VISIBLE);
                break;
        }
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
        // The picker id tells which end of the window changed; the label updates at once, but
        // nothing is sent to the robot until the user leaves.
        if (timePicker.getId() == R.id.timeP_start) {
            LogUtil.i(TAG, "=== timeStart hour " + hour + "      min " + minute);
            mStartHour = hour;
            mStartMin = minute;
            mTVStart.setText(niceTime(hour, minute));

        } else if (timePicker.getId() == R.id.timeP_end) {
            LogUtil.i(TAG, "=== timeEnd hour " + hour + "      min " + minute);
            mEndHour = hour;
            mEndMin = minute;
            mTVEnd.setText(niceTime(hour, minute));
        }
    }

    /**
     * 获取免打扰模式开关状态
     */
    private void getOnOff() {
        showProgressDialog();
        // When the switch is on, the progress dialog stays up and getTime dismisses it. A null
        // result counts as off and hides both pickers and the content area.
        mDevice.getmRobot().GetOnOff(SwitchType.BLOCK, new EcoRobotResponseListener<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                if (aBoolean != null && aBoolean) {
                    mIVOnOff.setImageResource(R.drawable.kai);
                    mIsOnOff = true;
                    getTime();
                } else {
                    dismissProcessDialog();
                    mIVOnOff.setImageResource(R.drawable.guan);
                    mIsOnOff = false;
                    mTPEnd.setVisibility(View.GONE);
                    mTPStart.setVisibility(View.GONE);
                    mLLContent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErr(int i, String s) {
                dismissProcessDialog();
                Toast.makeText(DoNotDisturbActivity.this, getString(R.string.random_deebot_load_error), Toast.LENGTH_SHORT).show();
                mIVOnOff.setImageResource(R.drawable.guan);
            }
        });
    }

    /**
     * 获取免打扰模式时间段
     */
    private void getTime() {
        mDevice.getmRobot().GetBlockTime(new EcoRobotResponseListener<BlockTime>() {
            @Override
            public void onResult(BlockTime aBlockTime) {
                LogUtil.i(TAG, "=== GetBlockTime  " + aBlockTime);
                // In both branches the content area is shown and the pickers are then set from the
                // mStart/mEnd fields, so a null result falls back to their current values.
                if (aBlockTime != null) {
                    // mBlockTime stays null unless the robot returned a window.
                    mBlockTime = aBlockTime;
                    mLLContent.setVisibility(View.VISIBLE);
                    mTVStart.setText(niceTime(aBlockTime.startHour, aBlockTime.startMinute));
                    mTVEnd.setText(niceTime(aBlockTime.endHour, aBlockTime.endMinute));
                    mStartHour = aBlockTime.startHour;
                    mStartMin = aBlockTime.startMinute;
                    mEndHour = aBlockTime.endHour;
                    mEndMin = aBlockTime.endMinute;
                } else {
                    LogUtil.e(TAG, "=== GetBlockTime on, no blockTime");
                    mLLContent.setVisibility(View.VISIBLE);
                    mTVStart.setText(niceTime(mStartHour, mStartMin));
                    mTVEnd.setText(niceTime(mEndHour, mEndMin));
                }
                mTPStart.setCurrentHour(mStartHour);
                mTPStart.setCurrentMinute(mStartMin);
                mTPEnd.setCurrentHour(mEndHour);
                mTPEnd.setCurrentMinute(mEndMin);
                // The change listeners are attached only after the pickers hold the loaded values,
                // so on the first load those programmatic sets do not go through onTimeChanged.
                mTPStart.setOnTimeChangedListener(DoNotDisturbActivity.this);
                mTPEnd.setOnTimeChangedListener(DoNotDisturbActivity.this);
                mTimeLoaded = true;

                dismissProcessDialog();
            }

            @Override
            public void onErr(int i, String s) {
                // With the window unknown, back just finishes instead of sending a window.
                mTimeLoaded = false;
                dismissProcessDialog();
            }
        });
    }


    /**
     * 设置免打扰模式开关
     */
    private void setOnOff(final boolean onOff) {
        mDevice.getmRobot().SetOnOff(SwitchType.BLOCK, onOff, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object o) {
                // Turning on runs getOnOff again, which re-reads the switch and loads the window
                // under its progress dialog; turning off only hides the editing area.
                if (onOff) {
                    mIVOnOff.setImageResource(R.drawable.kai);
                    mIsOnOff = true;
                    getOnOff();
                } else {
                    mTPEnd.setVisibility(View.GONE);
                    mTPStart.setVisibility(View.GONE);
                    mLLContent.setVisibility(View.GONE);
                    mIVOnOff.setImageResource(R.drawable.guan);
                    mIsOnOff = false;
                }

            }

            @Override
            public void onErr(int i, String s) {
                dismissProcessDialog();
                Toast.makeText(DoNotDisturbActivity.this, getString(R.string.random_deebot_set_error), Toast.LENGTH_SHORT).show();
                // mIsOnOff is left unchanged on failure, so the icon goes back to the last
                // confirmed state.
                mIVOnOff.setImageResource(mIsOnOff ? R.drawable.kai : R.drawable.guan);
            }
        });
    }

    /**
     * 设置免打扰模式时间
     */
    private void setTime() {
        // A window whose start equals its end is refused with a dialog, and the screen stays open.
        if (mStartHour == mEndHour && mStartMin == mEndMin) {
            showDialogMsg("", getString(R.string.random_deebot_no_disturb_error),
                    getString(R.string.random_deebot_btn_known),
                    null, null, null);
        } else {
            // If the edited window matches the one last read from the robot, nothing is sent.
            // mBlockTime is null when the robot gave no window, and then a write always happens.
            if (mIsOnOff && mBlockTime != null && mBlockTime.startHour == mStartHour && mBlockTime.startMinute == mStartMin
                    && mBlockTime.endHour == mEndHour && mBlockTime.endMinute == mEndMin) {
                finish();
            } else {
                showProgressDialog();
                final BlockTime blockTime = new BlockTime();
                blockTime.startHour = mStartHour;
                blockTime.startMinute = mStartMin;
                blockTime.endHour = mEndHour;
                blockTime.endMinute = mEndMin;
                // The screen closes only when the write succeeds; on error a toast is shown and
                // the user can retry by going back again.
                mDevice.getmRobot().SetBlockTime(blockTime, new EcoRobotResponseListener<Object>() {
                    @Override
                    public void onResult(Object o) {
                        dismissProcessDialog();
                        finish();
                    }

                    @Override
                    public void onErr(int i, String s) {
                        dismissProcessDialog();
                        Toast.makeText(DoNotDisturbActivity.this, getString(R.string.random_deebot_set_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
