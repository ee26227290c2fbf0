/*
 * Reads and edits the robot's do-not-disturb switch (SwitchType.BLOCK) and its start and end
 * times. After the device is resolved from the "jid" extra, getOnOff queries the switch. Only when
 * the switch is on does it chain into getTime, which fills the labels and pickers and then marks
 * the times as loaded. Tapping the switch calls setOnOff; a successful "on" re-runs getOnOff,
 * while "off" hides the content. Leaving the screen goes through back, which may save through
 * setTime before finishing.
 */
package com.elnolor.ecosphere.dg726.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elnolor.ecosphere.dg726.DeviceManager;
import com.elnolor.ecosphere.dg726.device.CommonDevice;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.BlockTime;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.SwitchType;

public class DoNotDisturb_dg726Activity extends BaseActivity implements View.OnClickListener, TimePicker.OnTimeChangedListener {

    private static final String TAG = DoNotDisturb_dg726Activity.class.getSimpleName();
    private ImageView mIVOnOff;
    private TextView mTVStart;
    private TextView mTVEnd;
    private TimePicker mTPStart;
    private TimePicker mTPEnd;
    private RelativeLayout mRLStart;
    private RelativeLayout mRLEnd;
    private LinearLayout mBtnOnOff;
    /**
     * Last confirmed switch state; it changes only in successful callbacks, and back, setTime and
     * the error icon all read it.
     */
    private boolean mIsOnOff = false;
    private CommonDevice mDevice;
    /**
     * Working copy of the window that the pickers edit; the 22:00 to 08:00 values stay in use when
     * the robot returns no BlockTime.
     */
    private int mStartHour = 22, mStartMin = 0, mEndHour = 8, mEndMin = 0;
    /**
     * Stays null until GetBlockTime returns a value.
     */
    private BlockTime mBlockTime;
    /**
     * Set only after getTime succeeds, so back never saves a window the user was not shown.
     */
    private boolean mTimeLoaded = false;
    private LinearLayout mLLContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.random_deebot_activity_donotdisturb_dg726);
        // Every later method calls mDevice.getmRobot(), so a missing device ends the screen before
        // any view is touched.
        mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
        if (mDevice == null) {
            finish();
            return;
        }
        initViews();

        // The progress dialog shown inside getOnOff is dismissed there when the switch is off or
        // the call fails, or by getTime's callbacks when it is on.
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
        // FOCUS_BLOCK_DESCENDANTS keeps the pickers' inner fields from taking focus.
        mTPStart.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        mTPEnd.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        mTPStart.setIs24HourView(true);
        mTPEnd.setIs24HourView(true);

        mBtnOnOff.setOnClickListener(this);
        mRLStart.setOnClickListener(this);
        mRLEnd.setOnClickListener(this);
    }

    public void back(View v) {
        overridePendingTransition(0, android.R.anim.slide_out_right);

        // When the switch is on and the window has loaded, leaving saves the window first. setTime
        // finishes the screen only after a save succeeds or when nothing changed.
        if (mIsOnOff && mTimeLoaded) {
            setTime();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    /**
     * Formats as two-digit hour and minute, for example 8 and 5 give "08:05".
     */
    private String niceTime(int hour, int min) {
        return int2StrLEN2(hour) + ":" + int2StrLEN2(min);
    }

    /**
     * Prepends "0" and keeps the last two characters: 7 gives "07", which stays "07", and 22 gives
     * "022", which becomes "22". This fits picker ranges of 0 to 23 and 0 to 59.
     */
    private String int2StrLEN2(int v) {
        String s = "0" + v;
        return s.substring(s.length() - 2, s.length());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lly_kaiGuan) {
            // Asks the robot for the opposite of the cached state; the icon and flag change only
            // in setOnOff's callback.
            setOnOff(!mIsOnOff);
        } else if (v.getId() == R.id.rly_start) {
            // Tapping a row shows or hides its picker.
            mTPStart.setVisibility(mTPStart.isShown() ? View.GONE : View.VISIBLE);
        } else if (v.getId() == R.id.rly_end) {
            mTPEnd.setVisibility(mTPEnd.isShown() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

        // Reached only for user edits, because getTime attaches this listener after it has set the
        // pickers' initial values.
        if (view.getId() == R.id.timeP_start) {
            LogUtil.i(TAG, "=== timeStart hour " + hourOfDay + "      min " + minute);
            mStartHour = hourOfDay;
            mStartMin = minute;
            mTVStart.setText(niceTime(hourOfDay, minute));
        } else if (view.getId() == R.id.timeP_end) {
            LogUtil.i(TAG, "=== timeEnd hour " + hourOfDay + "      min " + minute);
            mEndHour = hourOfDay;
            mEndMin = minute;
            mTVEnd.setText(niceTime(hourOfDay, minute));
        }
    }

    private void getOnOff() {
        showProgressDialog();
        mDevice.getmRobot().GetOnOff(SwitchType.BLOCK, new EcoRobotResponseListener<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                // A null result is treated the same as off.
                if (aBoolean != null && aBoolean) {
                    mIVOnOff.setImageResource(R.drawable.kai);
                    mIsOnOff = true;
                    // The progress dialog stays up here, and getTime dismisses it once the window
                    // arrives.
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
                Toast.makeText(DoNotDisturb_dg726Activity.this, getString(R.string.random_deebot_load_error), Toast.LENGTH_SHORT).show();
                // The icon shows off, but mIsOnOff keeps its previous value.
                mIVOnOff.setImageResource(R.drawable.guan);
            }
        });
    }

    private void getTime() {
        mDevice.getmRobot().GetBlockTime(new EcoRobotResponseListener<BlockTime>() {
            @Override
            public void onResult(BlockTime b) {
                LogUtil.i(TAG, "=== GetBlockTime  " + b);
                if (b != null) {
                    // Kept for setTime, which compares the edited window against it to skip an
                    // unchanged save.
                    mBlockTime = b;
                    mLLContent.setVisibility(View.VISIBLE);
                    mTVStart.setText(niceTime(b.startHour, b.startMinute));
                    mTVEnd.setText(niceTime(b.endHour, b.endMinute));
                    mStartHour = b.startHour;
                    mStartMin = b.startMinute;
                    mEndHour = b.endHour;
                    mEndMin = b.endMinute;
                } else {
                    LogUtil.e(TAG, "=== GetBlockTime on, no blockTime");
                    mLLContent.setVisibility(View.VISIBLE);
                    // No window was returned, so the labels show the current working values, which
                    // are the defaults on first load.
                    mTVStart.setText(niceTime(mStartHour, mStartMin));
                    mTVEnd.setText(niceTime(mEndHour, mEndMin));
                }

                // The pickers are synced before the listeners are attached below, so these calls
                // do not reach onTimeChanged.
                mTPStart.setCurrentHour(mStartHour);
                mTPStart.setCurrentMinute(mStartMin);
                mTPEnd.setCurrentHour(mEndHour);
                mTPEnd.setCurrentMinute(mEndMin);

                mTPStart.setOnTimeChangedListener(DoNotDisturb_dg726Activity.this);
                mTPEnd.setOnTimeChangedListener(DoNotDisturb_dg726Activity.this);
                mTimeLoaded = true;

                dismissProcessDialog();
            }

            @Override
            public void onErr(int i, String s) {
                // With the flag false, back only finishes and does not attempt a save.
                mTimeLoaded = false;
                dismissProcessDialog();
            }
        });
    }

    private void setOnOff(final boolean onOff) {
        mDevice.getmRobot().SetOnOff(SwitchType.BLOCK, onOff, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object o) {
                if (onOff) {
                    mIVOnOff.setImageResource(R.drawable.kai);
                    mIsOnOff = true;
                    // Re-reads the switch through getOnOff, which shows the progress dialog and
                    // loads the window.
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
                Toast.makeText(DoNotDisturb_dg726Activity.this, getString(R.string.random_deebot_set_error), Toast.LENGTH_SHORT).show();
                // Restores the icon from mIsOnOff, which this failed call left unchanged.
                mIVOnOff.setImageResource(mIsOnOff ? R.drawable.kai : R.drawable.guan);
            }
        });
    }

    private void setTime() {
        // A window whose start equals its end, for example 22:00 to 22:00, is rejected with a
        // dialog and the screen stays open.
        if (mStartHour == mEndHour && mStartMin == mEndMin) {
            showDialogMsg("", getString(R.string.random_deebot_no_disturb_error), getString(R.string.random_deebot_btn_known), null, null, null);
            return;
        }
        if (mIsOnOff && mBlockTime != null) {
            // For example, if 22:00 to 08:00 was loaded and left untouched, the screen finishes
            // without a request. When the robot returned no window, mBlockTime is null and the
            // window is always sent.
            if (mBlockTime.startHour == mStartHour && mBlockTime.startMinute == mStartMin &&
                    mBlockTime.endHour == mEndHour && mBlockTime.endMinute == mEndMin) {
                finish();
                return;
            }
        }

        showProgressDialog();
        BlockTime blockTime = new BlockTime();
        blockTime.startHour = mStartHour;
        blockTime.startMinute = mStartMin;
        blockTime.endHour = mEndHour;
        blockTime.endMinute = mEndMin;
        mDevice.getmRobot().SetBlockTime(blockTime, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object o) {
                dismissProcessDialog();
                // Only a successful save closes the screen; on error the toast appears and the
                // user stays on the screen.
                finish();
            }

            @Override
            public void onErr(int i, String s) {
                dismissProcessDialog();
                Toast.makeText(DoNotDisturb_dg726Activity.this, getString(R.string.random_deebot_set_error), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
