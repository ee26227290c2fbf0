/*
 * Runs the remote-control screen for a robot cleaner. It builds a four-key direction pad, a paged
 * bottom bar of cleaning-mode and suction buttons, and the status, battery, charging and warning
 * views, then turns taps and touches into commands on the inherited mDevice. refreshUI is the hub:
 * it asks the view model for a fresh snapshot, compares it with the previous one in mVM, updates
 * only what changed, and then keeps the new snapshot. The touch handlers, the error callback and
 * the direction keys all call refreshUI after acting. initState, initController and initBottomTab
 * look up the views that refreshUI uses, so they must run before it.
 */
package com.elnolor.ecosphere.randomdeebot.ui;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.randomdeebot.DeviceErrUtil;
import com.elnolor.ecosphere.randomdeebot.device.EcoDN79S;
import com.elnolor.ecosphere.randomdeebot.device.EcoDN79T;
import com.elnolor.ecosphere.randomdeebot.helper.Command;
import com.elnolor.ecosphere.randomdeebot.helper.DN79SControllerVM;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.xianbot.adapter.MyPagerAdapter;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.ecosphere.RobotBase.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

public class DN79SControllerActivity extends ControllerActivity {

    /**
     * The direction keys are looked up in initController and read by image_Enabled and
     * image_Enabled_bottom, so refreshUI must not run before initController.
     */
    private TextView  mControllerLeft, mControllerRight, mControllerBottom, mControllerTop;// 方向键
    private TextView stand_electricity;
    private ImageView img_dn622_dianChi, img_charging;

    @Override
    public int getLayoutID() {
        return R.layout.random_deebot_activity_dn622_controller;
    }

    /**
     * Log tag shared by refreshUI and img_dianLiang.
     */
    private final String TAG = "DN79SControllerActivity";

    @Override
    public void initState() {
        super.initState();
        stand_electricity = findViewById(R.id.stand_electricity);
        img_dn622_dianChi = findViewById(R.id.img_dn622_dianChi);
        img_charging = findViewById(R.id.img_charging);

        img_dn622_dianChi.setVisibility(View.VISIBLE);
        mBatteryUnknown.setVisibility(View.VISIBLE);
        img_charging.setVisibility(View.GONE);
    }

    @Override
    public void initController() {

        mControllerBottom = findViewById(R.id.ctl_bottom);
        mControllerTop = findViewById(R.id.ctl_top);
        mControllerRight = findViewById(R.id.ctl_right);
        mControllerLeft = findViewById(R.id.ctl_left);

        mControllerBottom.setOnTouchListener(mControllerTouchListener);
        mControllerTop.setOnTouchListener(mControllerTouchListener);
        mControllerRight.setOnTouchListener(mControllerTouchListener);
        mControllerLeft.setOnTouchListener(mControllerTouchListener);

        // Passes light as false, so setbarTintEnabled tints the status bar with this blue on every
        // branch.
        setbarTintEnabled(R.color.blue_08538C,false);

        TextView pause = findViewById(R.id.ctl_pause);
        pause.setOnClickListener(mCleanButtonListener);
    }

    @Override
    public void refreshUI() {
        if (mVM == null) {
            mVM = new DN79SControllerVM(mDevice.getmDeviceType().getCls());
        }
        DN79SControllerVM currentVM = (DN79SControllerVM) mVM.genenrateVM(this, mDevice.getmDeviceModule());
        LogUtil.i(TAG, "=== refreshUI" + currentVM.toString());
        //Message
        if (!mVM.status.equals(currentVM.status)) {
            mCurrentStatue.setText(currentVM.status);
        }
        // The direction pad is locked while the robot is cleaning or going to charge. In every
        // other state it is turned back on.
        if (currentVM.status.equals(getString(R.string.random_deebot_state_clean)) ||
                currentVM.status.equals(getString(R.string.random_deebot_state_go_charging))) {
            image_Enabled(false);
        } else {
            image_Enabled(true);
        }
        img_dn622_dianChi.setVisibility(View.VISIBLE);
        chargingAnimation(currentVM.isCharging, currentVM.isAnimating);
        img_dianLiang();
        mHintAppointment.setVisibility(currentVM.hasAppointment ? View.VISIBLE : View.GONE);
        mHintDisturb.setVisibility(currentVM.isBlockTimeOn ? View.VISIBLE : View.GONE);
        // The warning is rewritten only when its text changes. For the down-sensor warning, the
        // device model's own hint is shown instead of the generic text, and if that hint is empty
        // the tip is left as it was.
        if (!mVM.warnText.equals(currentVM.warnText)) {
            if (currentVM.warnText.equals(getString(R.string.random_deebot_warn_title_down_sensor_abnormal))) {
                String donwSensorHint = "";
                if (mDevice instanceof EcoDN79S) {
                    donwSensorHint = ((EcoDN79S) mDevice).donwSensorWarnHint;
                } else if (mDevice instanceof EcoDN79T) {
                    donwSensorHint = ((EcoDN79T) mDevice).donwSensorWarnHint;
                }
                if (!TextUtils.isEmpty(donwSensorHint)) {
                    mWarnTip.setVisibility(View.VISIBLE);
                    mWarnTip.setText(donwSensorHint);
                }
            } else {
                if (TextUtils.isEmpty(currentVM.warnText)) {
                    mWarnTip.setVisibility(View.GONE);
                } else {
                    mWarnTip.setText(currentVM.warnText);
                    mWarnTip.setVisibility(View.VISIBLE);
                }
            }
        }

        //Button
        setButtonStatus(mAuto, mVM.autoStatus, currentVM.autoStatus);
        setButtonStatus(mBorder, mVM.borderStatus, currentVM.borderStatus);
        setButtonStatus(mSpot, mVM.spotStatus, currentVM.spotStatus);
        setButtonStatus(mSingleRoom, mVM.singleRoomStatus, currentVM.singleRoomStatus);
        setButtonStatus(mGoCharge, mVM.goChargeStatus, currentVM.goChargeStatus);
        setButtonStatus(mStrong, mVM.strong, currentVM.strong);
        setButtonStatus(mStandard, mVM.standard, currentVM.standard);

        // While charging in standby, the top, left and right keys are locked after
        // image_Enabled(true) above, so only the bottom key stays usable.
        if (currentVM.isCharging && currentVM.status.equals(getString(R.string.random_deebot_state_standby))) {
            image_Enabled_bottom(false);
        }
        // Must come last, so that every comparison above uses the previous snapshot.
        this.mVM = currentVM;
    }


    /**
     * The animator is created lazily by chargingAnimation and dropped to null when it stops, so
     * the next charging period builds a new one.
     */
    ValueAnimator mAnim;

    /**
     * Shows the charging icon only while charging, and pulses its alpha only when both flags are
     * true. In every other case the animator is stopped and discarded.
     */
    private void chargingAnimation(boolean isCharging, boolean isAnimating) {
        img_charging.setVisibility(isCharging ? View.VISIBLE : View.GONE);
        if (mAnim == null) {
            mAnim = new ValueAnimator();
            // The evaluator interpolates linearly between the integers 40 and 200. For example, a
            // fraction of 0.5 gives 40 + 0.5 × 160 = 120 out of 255.
            mAnim = ValueAnimator.ofObject(new TypeEvaluator() {
                @Override
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    int w_start = (int) startValue;
                    int w_end = (int) endValue;
                    return (int) (w_start + fraction * (w_end - w_start));
                }

            }, 40, 200);
            mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    img_charging.setAlpha((int) mAnim.getAnimatedValue());
                }
            });
            // Each run lasts 1000 ms and repeats forever in reverse, so the icon fades from 40 to
            // 200 and back every two seconds.
            mAnim.setDuration(1000);
            mAnim.setRepeatCount(ValueAnimator.INFINITE);
            mAnim.setRepeatMode(ValueAnimator.REVERSE);
        }
        if (isCharging && (isAnimating)) {
            // The isStarted check stops repeated refreshUI calls from restarting the pulse from
            // the beginning.
            if (!mAnim.isStarted()) {
                mAnim.start();
            }
        } else {
            mAnim.cancel();
            mAnim.end();
            mAnim = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the infinitely repeating animator so its update listener stops setting the
        // icon's alpha once the screen is gone.
        if (mAnim != null) mAnim.cancel();
        super.onDestroy();
    }

    @Override
    public void initBottomTab() {
        //初始化底部按钮
        ViewPager vPager = findViewById(R.id.vPager);
        checkedLL = findViewById(R.id.checkedLL);
        List<View> mViewList = new ArrayList();
        LayoutInflater mInflater = LayoutInflater.from(this);
        View tab1 = mInflater.inflate(R.layout.dn622_random_deebot_view_controller_tab1, null);
        mViewList.add(tab1);

        if (mDevice.contains(Command.AUTO)) {
            mAuto = tab1.findViewById(R.id.auto);
            mAuto.setVisibility(View.VISIBLE);
            mAuto.setOnClickListener(mCleanButtonListener);
        }
        if (mDevice.contains(Command.BORDER)) {
            mBorder = tab1.findViewById(R.id.border);
            mBorder.setVisibility(View.VISIBLE);
            mBorder.setOnClickListener(mCleanButtonListener);
        }

        if (mDevice.contains(Command.SINGLEROOM)) {
            mSingleRoom = tab1.findViewById(R.id.singleroom);
            mSingleRoom.setVisibility(View.VISIBLE);
            mSingleRoom.setOnClickListener(mCleanButtonListener);
        }
        if (mDevice.contains(Command.FIXED)) {
            mSpot = tab1.findViewById(R.id.fixed);
            mSpot.setVisibility(View.VISIBLE);
            mSpot.setOnClickListener(mCleanButtonListener);
        }

        if (mDevice.contains(Command.CHARGE)) {
            mGoCharge = tab1.findViewById(R.id.charge);
            mGoCharge.setVisibility(View.VISIBLE);
            mGoCharge.setOnClickListener(mCleanButtonListener);
        }

        if (mDevice.contains(Command.STANDARD)) {
            View tab2 = mInflater.inflate(R.layout.random_deebot_view_controller_tab2, null);
            mViewList.add(tab2);
            if (mDevice.contains(Command.STANDARD)) {
                mStandard = tab2.findViewById(R.id.standard);
                mStandard.setVisibility(View.VISIBLE);
                mStandard.setOnClickListener(mStrengthButtonListener);
                // The suction buttons start disabled; their state is later set through
                // setButtonStatus in refreshUI.
                mStandard.setEnabled(false);

            }
            if (mDevice.contains(Command.STRONG)) {
                mStrong = tab2.findViewById(R.id.strong);
                mStrong.setVisibility(View.VISIBLE);
                mStrong.setOnClickListener(mStrengthButtonListener);
                mStrong.setEnabled(false);

            }
        } else {
            // With no second page, checkedLL is hidden.
            checkedLL.setVisibility(View.GONE);
        }
        vPager.setOnPageChangeListener(mBottomButtonPageChangeListener);
        vPager.setAdapter(new MyPagerAdapter(mViewList));
        vPager.setCurrentItem(0);
    }

    //清扫模式及回充按钮的点击处理
    public View.OnClickListener mCleanButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ctl_pause:
                    mDevice.performCenter(DN79SControllerActivity.this, !v.isSelected(), mCommonOperatorListener);
                    break;
                case R.id.auto: {
                    mDevice.performAuto(DN79SControllerActivity.this, !v.isSelected(), mCommonOperatorListener);
                    break;
                }
                case R.id.singleroom: {
                    mDevice.performSingleRoom(DN79SControllerActivity.this, !v.isSelected(), mCommonOperatorListener);
                    break;
                }
                case R.id.border: {
                    mDevice.performBorder(DN79SControllerActivity.this, !v.isSelected(), mCommonOperatorListener);
                    break;
                }
                case R.id.fixed: {
                    mDevice.performSpot(DN79SControllerActivity.this, !v.isSelected(), mCommonOperatorListener);
                    break;
                }
                case R.id.charge: {
                    mDevice.performGoCharge(DN79SControllerActivity.this, !v.isSelected(), mCommonOperatorListener);
                    break;
                }
            }
        }
    };

    /**
     * The suction buttons always pass true, whatever their current selected state.
     */
    public View.OnClickListener mStrengthButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.strong: {
                    mDevice.performStrong(DN79SControllerActivity.this, true, mCommonOperatorListener);
                    break;
                }
                case R.id.standard: {
                    mDevice.performStandard(DN79SControllerActivity.this, true, mCommonOperatorListener);
                    break;
                }
            }
        }
    };


    /**
     * On ACTION_DOWN, sends that key's move command, marks the key selected and refreshes. On UP
     * or CANCEL, sends a stop and clears the selection. The stop's flag is true only for the
     * bottom key. Returning true consumes every event, so MOVE, UP and CANCEL keep reaching this
     * listener after a press.
     */
    public View.OnTouchListener mControllerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && v.getId() == R.id.ctl_bottom) {
                mDevice.performBottom(DN79SControllerActivity.this, handler);
                v.setSelected(true);
                refreshUI();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN && v.getId() == R.id.ctl_left) {
                mDevice.performLeft(DN79SControllerActivity.this, handler);
                v.setSelected(true);
                refreshUI();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN && v.getId() == R.id.ctl_right) {
                mDevice.performRight(DN79SControllerActivity.this, handler);
                v.setSelected(true);
                refreshUI();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN && v.getId() == R.id.ctl_top) {
                mDevice.performTop(DN79SControllerActivity.this, handler);
                v.setSelected(true);
                refreshUI();
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                // Set after refreshUI, so the control text replaces whatever status the refresh
                // left while the finger is down or moving.
                mCurrentStatue.setText(getString(R.string.random_deebot_state_control));
            }
            //手指松开时发送停止命令，并取消选中按钮的选中状态
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mCurrentStatue.setText(getString(R.string.random_deebot_state_standby));
                if (R.id.ctl_bottom == v.getId()) {
                    mDevice.performStop(DN79SControllerActivity.this, handler, true);
                } else {
                    mDevice.performStop(DN79SControllerActivity.this, handler, false);
                }
                refreshUI();
                v.setSelected(false);
            }
            return true;
        }
    };

    //电量显示修改
    public void img_dianLiang() {
        // Maps the device's battery string to one of five images. For example, "35" gives the
        // 20–40 image, and anything from 81 upward gives the full image. A negative value matches
        // no branch, so the image and the unknown marker stay as they were. A null or empty string
        // is only logged.
        String batteryLevel = mDevice.getmDeviceModule().getmBattery();
        LogUtil.i(TAG, "弹框     当前电量----->" + batteryLevel);
        if (batteryLevel != null && !"".equals(batteryLevel)) {
            int batteryInt = Integer.parseInt(batteryLevel);
            if (batteryInt >= 0 && batteryInt <= 20) {
                img_dn622_dianChi.setImageResource(R.drawable.dian_lisng_0_20);
                mBatteryUnknown.setVisibility(View.GONE);
            } else if (batteryInt >= 21 && batteryInt <= 40) {
                img_dn622_dianChi.setImageResource(R.drawable.dian_lisng_20_40);
                mBatteryUnknown.setVisibility(View.GONE);
            } else if (batteryInt >= 41 && batteryInt <= 60) {
                img_dn622_dianChi.setImageResource(R.drawable.dian_lisng_40_60);
                mBatteryUnknown.setVisibility(View.GONE);
            } else if (batteryInt >= 61 && batteryInt <= 80) {
                img_dn622_dianChi.setImageResource(R.drawable.dian_lisng_60_80);
                mBatteryUnknown.setVisibility(View.GONE);
            } else if (batteryInt >= 81) {
                img_dn622_dianChi.setImageResource(R.drawable.dian_lisng_100);
                mBatteryUnknown.setVisibility(View.GONE);
            }
        } else {
            LogUtil.i(TAG, "电量返回数据有误---->" + batteryLevel);
        }
    }

    /**
     * Turns all four direction keys on or off together.
     */
    private void image_Enabled(boolean enable) {
        mControllerBottom.setEnabled(enable);
        mControllerTop.setEnabled(enable);
        mControllerRight.setEnabled(enable);
        mControllerLeft.setEnabled(enable);
    }

    /**
     * Leaves the bottom key unchanged and sets only the other three.
     */
    private void image_Enabled_bottom(boolean enable) {
        mControllerTop.setEnabled(enable);
        mControllerRight.setEnabled(enable);
        mControllerLeft.setEnabled(enable);
    }

    @Override
    public void updateErrorTip(ArrayList<DeviceErr> errors, ArrayList<ComponentType> dueTypes, ArrayList<ComponentType> timeoutTypes) {
        if (dialog != null && dialog.getDialog() != null
                && dialog.getDialog().isShowing()) {
            refreshUI();
            return;
        }
        ComponentType type = null;
        String msg = "";
        boolean needShow = true;
        if (dueTypes != null && dueTypes.size() > 0) {
            type = dueTypes.get(0);
            msg = ConsumablesActivity.initConsumeDueString(DN79SControllerActivity.this, type);
            needShow = mDevice.needShowConsumablesDialog(type, 2);
        } else if (timeoutTypes != null && timeoutTypes.size() > 0) {
            type = timeoutTypes.get(0);
            msg = ConsumablesActivity.initConsumeTimeoutString(DN79SControllerActivity.this, type);
            needShow = mDevice.needShowConsumablesDialog(type, 1);
        }
        if (type != null && needShow) {
            final ComponentType finalType = type;
            // The check button opens the consumables page for this component, taking the robot's
            // jid from the Device passed in this activity's "data" extra. Any exception while
            // building or starting it is caught and dropped. The ignore button only closes the
            // dialog.
            dialog = showDialogMsg("", msg, getString(R.string.random_deebot_btn_check), getString(R.string.random_deebot_btn_ignore),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent(DN79SControllerActivity.this, ConsumablesActivity.class);
                                intent.putExtra("page", finalType.getValue());
                                intent.putExtra("jid", ((Device) getIntent().getSerializableExtra("data")).getPrivateData().getJid());
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
            mDevice.getErrors();
            refreshUI();
            return;
        }
        String failMessage = "";
        String title = getString(R.string.random_deebot_state_error);
        if (errors != null && errors.size() > 0) {
            // The isEmpty test here is always true, so failMessage is always the error title for
            // the first error.
            failMessage = TextUtils.isEmpty("") ? DeviceErrUtil.getErrorTitleString(errors.get(0), mDevice.getmDeviceType().getCls()) : "";
            // Host-hang and low-battery errors are shown without a title.
            if (errors.get(0) == DeviceErr.HOST_HANG ||
                    errors.get(0) == DeviceErr.BATTERY_LOW) {
                title = "";
            } else {
                title = getString(R.string.random_deebot_state_error);
            }
            // The error dialog is shown only when the message is not empty and no dialog is
            // currently showing.
            if (!TextUtils.isEmpty(failMessage) && (dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing())) {
                dialog = showDialogMsg(title, failMessage, getString(R.string.random_deebot_btn_ok), null, null, null);
            }
        }
        mDevice.getErrors();
        refreshUI();
    }

    /**
     * On API 19 and above, makes the status bar translucent and paints a fully opaque tint over
     * it. If either vendor light-mode call succeeds, the given colour is used. Otherwise a light
     * request gets none_color and a dark one gets the given colour. Below API 19 it does nothing.
     */
    public void setbarTintEnabled(int colorId, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarAlpha(255);
            if (tintManager.FlymeSetStatusBarLightMode(getWindow(), light) ||
                    tintManager.MIUISetStatusBarLightMode(getWindow(), light)) {
                tintManager.setStatusBarTintResource(colorId);
            } else {
                if (light) {
                    tintManager.setStatusBarTintResource(R.color.none_color);
                } else {
                    tintManager.setStatusBarTintResource(colorId);
                }
            }
        }
    }


}
