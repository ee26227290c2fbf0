/*
 * Shows and edits the robot's do-not-disturb switch (SwitchType.BLOCK) and its start and end
 * window. On creation it reads the switch; when the switch is on it then reads the block time,
 * fills the labels and pickers, and only after that attaches the time-change listeners. Tapping
 * the switch row writes the new state, and turning it on runs the read chain again. Picker changes
 * only update the four hour and minute fields. The window is sent when the user leaves through
 * back, and only if the switch is on, a window was loaded and the values changed. mIsOnOff and
 * mBlockTime are shared by the callbacks and decide what leaving does.
 */
package com.elnolor.ecosphere.randomdeebot.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.randomdeebot.DeviceManager;
import com.elnolor.ecosphere.randomdeebot.device.CommonDevice;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.BlockTime;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.SwitchType;

/**
 * 免打扰
 *
 */
public class DoNotDisturbActivity extends BaseActivity implements View.OnClickListener, TimePicker.OnTimeChangedListener {

    private static final String TAG = DoNotDisturbActivity.class.getSimpleName();

    private CommonDevice mDevice;

    private TimePicker mTPStart, mTPEnd;
    private TextView mTVStart, mTVEnd;
    private ImageView mIVOnOff;
    private RelativeLayout mRLStart, mRLEnd;
    private LinearLayout mBtnOnOff, mLLContent;

    /**
     * Mirrors the last switch state the device confirmed; it is set only in device replies and
     * read by back and by the error handler.
     */
    private boolean mIsOnOff = false;
    /**
     * The 22:00 to 08:00 defaults are used only when the switch is on but the device returns no
     * block time; otherwise they are overwritten by the loaded window and by picker changes.
     */
    private int mStartHour = 22, mStartMin = 0, mEndHour = 8, mEndMin = 0;

    /**
     * The last window read from the device; it stays null until getTime gets a non-null reply, and
     * setTime uses it both as a gate and as the baseline for detecting changes.
     */
    private BlockTime mBlockTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.random_deebot_activity_donotdisturb);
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
        // Keeps the pickers' child views from taking focus.
        mTPStart.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        mTPEnd.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        // In 24-hour view, picker hours match the 0 to 23 values kept in the fields and sent to
        // the device.
        mTPStart.setIs24HourView(true);
        mTPEnd.setIs24HourView(true);

        mBtnOnOff.setOnClickListener(this);
        mRLStart.setOnClickListener(this);
        mRLEnd.setOnClickListener(this);

    }

    // 返回
    public void back(View v) {

        // With the switch on, setTime decides whether to send, show an error or close; with it
        // off, the page closes at once.
        overridePendingTransition(0, android.R.anim.slide_out_right);
        if (mIsOnOff)
            setTime();
        else
            finish();
    }

    @Override
    public void onBackPressed() {

        // The system back key takes the same path, so it may leave the page open when the window
        // is invalid or the write fails.
        back(null);// back
    }

    private String niceTime(int hours, int miunutes) {

        // For example, niceTime(8, 5) gives "08:05".
        return int2StrLEN2(hours) + ":" + int2StrLEN2(miunutes);
    }

    /**
     * @description 格式化时间
     */
    private String int2StrLEN2(int i) {

        // Prefixing "0" and keeping the last two characters pads single digits: 7 gives "07", and
        // 22 gives "022" and then "22"; only 0 to 99 keep all their digits, since 123 gives "23".
        String s = "0" + i;
        return (s.substring(s.length() - 2, s.length()));
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.lly_kaiGuan) {
            // Sends the inverted state; the flag and icon change only in the success callback.
            setOnOff(!mIsOnOff);

        } else if (v.getId() == R.id.rly_start) {
            // Each row toggles its own picker; isShown is also false while a parent view is
            // hidden, and in that case the picker is made visible.
            mTPStart.setVisibility(mTPStart.isShown() ? View.GONE : View.VISIBLE);

        } else if (v.getId() == R.id.rly_end) {
            mTPEnd.setVisibility(mTPEnd.isShown() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

        // Listeners are attached only after getTime has set the pickers, so the first load never
        // reaches here.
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


    /**
     * @description 获取免打扰开关状态
     */
    private void getOnOff() {

        // When the switch is on, the dialog stays up through getTime, which dismisses it; every
        // other branch dismisses it here.
        showProgressDialog();
        mDevice.getmRobot().GetOnOff(SwitchType.BLOCK, new EcoRobotResponseListener<Boolean>() {

            @Override
            public void onResult(Boolean on) {

                // A null reply is treated as off.
                if (on != null && on) {
                    mIVOnOff.setImageResource(R.drawable.kai);
                    mIsOnOff = true;

                    getTime();

                } else {
                    dismissProcessDialog();
                    mIVOnOff.setImageResource(R.drawable.guan);
                    mIsOnOff = false;

                    // Hides the pickers and the window content so that the window cannot be edited
                    // while the switch is off.
                    mTPEnd.setVisibility(View.GONE);
                    mTPStart.setVisibility(View.GONE);
                    mLLContent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErr(int errCode, String err) {

                dismissProcessDialog();
                Toast.makeText(DoNotDisturbActivity.this, getString(R.string.random_deebot_load_error), Toast.LENGTH_SHORT).show();
                // The icon shows off, but mIsOnOff keeps its previous value.
                mIVOnOff.setImageResource(R.drawable.guan);
            }
        });
    }

    /**
     * @description getBlockTime
     */
    private void getTime() {

        mDevice.getmRobot().GetBlockTime(new EcoRobotResponseListener<BlockTime>() {

            @Override
            public void onResult(BlockTime blockTime) {

                LogUtil.i(TAG, "=== GetBlockTime  " + blockTime);

                // With no window from the device, the current fields, at first the 22:00 to 08:00
                // defaults, fill the labels, and mBlockTime stays as it was.
                if (blockTime != null) {
                    mBlockTime = blockTime;
                    mLLContent.setVisibility(View.VISIBLE);

                    mTVStart.setText(niceTime(blockTime.startHour, blockTime.startMinute));
                    mTVEnd.setText(niceTime(blockTime.endHour, blockTime.endMinute));
                    mStartHour = blockTime.startHour;
                    mStartMin = blockTime.startMinute;
                    mEndHour = blockTime.endHour;
                    mEndMin = blockTime.endMinute;

                } else {
                    LogUtil.e(TAG, "=== GetBlockTime on, no blockTime");
                    mTVStart.setText(niceTime(mStartHour, mStartMin));
                    mTVEnd.setText(niceTime(mEndHour, mEndMin));
                }

                // On the first load the listeners are not attached yet, so these calls don't reach
                // onTimeChanged; on later loads they do, and they end with the same values in the
                // fields.
                mTPStart.setCurrentHour(mStartHour);
                mTPStart.setCurrentMinute(mStartMin);
                mTPEnd.setCurrentHour(mEndHour);
                mTPEnd.setCurrentMinute(mEndMin);
                mTPStart.setOnTimeChangedListener(DoNotDisturbActivity.this);
                mTPEnd.setOnTimeChangedListener(DoNotDisturbActivity.this);

                dismissProcessDialog();
            }

            @Override
            public void onErr(int errCode, String err) {

                // Nothing else changes here; if no window was ever loaded, mBlockTime stays null
                // and back just closes the page.
                dismissProcessDialog();
            }
        });
    }

    /**
     * @param onOff 区分打开/关闭
     * @description 设置免打扰开关
     */
    private void setOnOff(final boolean onOff) {

        mDevice.getmRobot().SetOnOff(SwitchType.BLOCK, onOff, new EcoRobotResponseListener<Object>() {

            @Override
            public void onResult(Object result) {

                // Turning on re-reads through getOnOff, which shows the progress dialog and loads
                // the window.
                if (onOff) {
                    mIVOnOff.setImageResource(R.drawable.kai);
                    mIsOnOff = true;
                    getOnOff();
                } else {
                    // Turning off does not clear mBlockTime or the time fields.
                    mTPEnd.setVisibility(View.GONE);
                    mTPStart.setVisibility(View.GONE);
                    mLLContent.setVisibility(View.GONE);
                    mIVOnOff.setImageResource(R.drawable.guan);
                    mIsOnOff = false;
                }
            }

            @Override
            public void onErr(int errCode, String err) {

                dismissProcessDialog();
                Toast.makeText(DoNotDisturbActivity.this, getString(R.string.random_deebot_set_error), Toast.LENGTH_SHORT).show();
                // Restores the icon from the unchanged flag.
                mIVOnOff.setImageResource(mIsOnOff ? R.drawable.kai : R.drawable.guan);
            }
        });
    }

    /**
     * @description setBlockTime
     */
    private void setTime() {

        // Without a block time loaded from the device, nothing is sent and the page closes.
        if (mBlockTime == null) {
            finish();
            return;
        }

        // An empty window, such as 22:00 to 22:00, is rejected with a dialog and the page stays
        // open.
        if (mStartHour == mEndHour && mStartMin == mEndMin) {
            showDialogMsg("", getString(R.string.random_deebot_no_disturb_error),
                    getString(R.string.random_deebot_btn_known), null, null, null);
            return;
        }

        // If the window is unchanged, for example loaded as 22:00 to 08:00 and still 22:00 to
        // 08:00, the page closes without a request.
        if (mIsOnOff && mBlockTime != null) {
            if (mBlockTime.startHour == mStartHour && mBlockTime.startMinute == mStartMin
                    && mBlockTime.endHour == mEndHour && mBlockTime.endMinute == mEndMin) {
                finish();
                return;
            }
        }

        showProgressDialog();
        // A new BlockTime is built from the fields instead of changing mBlockTime, so the baseline
        // stays as loaded if the write fails.
        BlockTime bt = new BlockTime();
        bt.startHour = mStartHour;
        bt.startMinute = mStartMin;
        bt.endHour = mEndHour;
        bt.endMinute = mEndMin;
        mDevice.getmRobot().SetBlockTime(bt, new EcoRobotResponseListener<Object>() {

            @Override
            public void onResult(Object result) {

                dismissProcessDialog();
                // The page closes only on success; on error it stays open and back tries again.
                finish();
            }

            @Override
            public void onErr(int errCode, String err) {

                dismissProcessDialog();
                Toast.makeText(DoNotDisturbActivity.this, getString(R.string.random_deebot_set_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
