/*
 * Drives a robot-cleaner control screen. It resolves a CommonDevice for the device in the
 * launching intent, wires hold-to-drive touch listeners and click listeners for cleaning-mode and
 * suction buttons, and forwards each press to that device. The device calls back through the
 * ControllerContact.View methods. refreshUI builds a new CommonControllerVM snapshot, compares it
 * with the last one, and updates the status text, battery, charging pulse, hints and buttons.
 * isInControl is shared by the touch listener and refreshUI, so mode buttons are disabled while a
 * direction is held. onCreate must obtain the device before any view setup.
 */
package com.elnolor.ecosphere.randomdeebot.ui;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnolor.ecosphere.common.MyDialog;
import com.elnolor.ecosphere.netconfig.NetConfigDeviceInfo;
import com.elnolor.ecosphere.purifier3.StatusBarCompat;
import com.elnolor.ecosphere.randomdeebot.DeviceErrUtil;
import com.elnolor.ecosphere.randomdeebot.DeviceManager;
import com.elnolor.ecosphere.randomdeebot.device.CommonDevice;
import com.elnolor.ecosphere.randomdeebot.device.DeviceFacory;
import com.elnolor.ecosphere.randomdeebot.helper.ButtonStatus;
import com.elnolor.ecosphere.randomdeebot.helper.Command;
import com.elnolor.ecosphere.randomdeebot.helper.CommonControllerVM;
import com.elnolor.ecosphere.randomdeebot.helper.CommonRespListener;
import com.elnolor.ecosphere.randomdeebot.helper.ControllerContact;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.xianbot.adapter.MyPagerAdapter;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.example.ecosphere.R;

import java.util.ArrayList;
import java.util.List;

public class ControllerActivity extends BaseActivity implements View.OnClickListener, ControllerContact.View {
    protected static final String TAG = "ControllerActivity";
    /**
     * Holds the consumables or error dialog from updateErrorTip; the touch listener and
     * updateErrorTip check whether it is showing.
     */
    protected MyDialog dialog;
    protected ImageView mBatteryImage;
    /**
     * Bound to the view with id battery; it is shown instead of the battery image when the level
     * is reported as -1.
     */
    protected TextView mBatteryUnknown;
    protected TextView mCurrentStatue, mWarnTip;
    protected ImageView mHintAppointment;
    protected ImageView mHintDisturb;
    protected LinearLayout checkedLL;
    /**
     * Each mode button stays null unless the device supports its command, and setButtonStatus
     * skips null buttons.
     */
    protected TextView mAuto, mBorder, mSpot, mSingleRoom, mGoCharge;

    protected TextView mStandard, mStrong, mTestHelper;
    /**
     * Created lazily by startChargingAnim and set back to null whenever the pulse stops, so a
     * later charge builds a fresh animator.
     */
    private ValueAnimator mAnim;
    private ImageView mCharging;
    /**
     * Passes the inverse of the button's selected state, so tapping a selected mode asks the
     * device to turn it off and tapping an unselected one to turn it on.
     */
    public View.OnClickListener mCleanButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ctl_pause:
                    mDevice.performCenter(ControllerActivity.this, !v.isSelected(), mCommonOperatorListener);
                    break;
                case R.id.auto:
                    mDevice.performAuto(ControllerActivity.this, !v.isSelected(), mCommonOperatorListener);
                    break;
                case R.id.singleroom:
                    mDevice.performSingleRoom(ControllerActivity.this, !v.isSelected(), mCommonOperatorListener);
                    break;
                case R.id.border:
                    mDevice.performBorder(ControllerActivity.this, !v.isSelected(), mCommonOperatorListener);
                    break;
                case R.id.fixed:
                    mDevice.performSpot(ControllerActivity.this, !v.isSelected(), mCommonOperatorListener);
                    break;
                case R.id.charge:
                    mDevice.performGoCharge(ControllerActivity.this, !v.isSelected(), mCommonOperatorListener);
                    break;
            }
        }
    };

    /**
     * Strength buttons always send true: choosing standard or strong only switches to that level
     * and never toggles it off.
     */
    public View.OnClickListener mStrengthButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.strong:
                    mDevice.performStrong(ControllerActivity.this, true, mCommonOperatorListener);
                    break;
                case R.id.standard:
                    mDevice.performStandard(ControllerActivity.this, true, mCommonOperatorListener);
                    break;
            }
        }
    };
    /**
     * Shared with the device for direction and stop commands, unlike mDelayHandler.
     */
    protected Handler handler = new Handler();
    private final Handler mDelayHandler = new Handler();
    protected CommonDevice mDevice;
    protected CommonControllerVM mVM;
    /*
     * 手动控制
     * */
    protected boolean isInControl = false;//当前是否处于手动控制界面
    /*
     * 手动控制
     * */
    public View.OnTouchListener mControllerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && v.getId() == R.id.ctl_bottom) {
                // Each press marks the pad selected, sets isInControl and refreshes at once, so
                // the mode buttons grey out before any device reply arrives.
                mDevice.performBottom(ControllerActivity.this, handler);
                v.setSelected(true);
                isInControl = true;
                refreshUI();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN
                    && v.getId() == R.id.ctl_left) {
                mDevice.performLeft(ControllerActivity.this, handler);
                v.setSelected(true);
                isInControl = true;
                refreshUI();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN
                    && v.getId() == R.id.ctl_right) {
                mDevice.performRight(ControllerActivity.this, handler);
                v.setSelected(true);
                isInControl = true;
                refreshUI();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN
                    && v.getId() == R.id.ctl_top) {
                mDevice.performTop(ControllerActivity.this, handler);
                v.setSelected(true);
                isInControl = true;
                refreshUI();
            }

            // This check runs after the direction branch above. On a press while a dialog is
            // showing, the command has already been sent; only the status text reads standby and
            // the event is consumed early.
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_MOVE) {
                if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    mCurrentStatue.setText(getString(R.string.random_deebot_state_standby));
                    refreshUI();
                    return true;
                } else {
                    mCurrentStatue.setText(getString(R.string.random_deebot_state_control));
                }
            }

            // Release and cancel both stop, so a finger sliding off the pad also halts the robot.
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mCurrentStatue.setText(getString(R.string.random_deebot_state_standby));
                // Only the bottom pad passes true to performStop; the other three pads pass false.
                if (R.id.ctl_bottom == v.getId()) {
                    mDevice.performStop(ControllerActivity.this, handler, true);
                } else {
                    mDevice.performStop(ControllerActivity.this, handler, false);
                }
                v.setSelected(false);
                isInControl = false;
                refreshUI();
            }
            // Every event is consumed, so these pads never receive click events.
            return true;
        }
    };
    /**
     * Successful commands trigger a refresh to show the new state; failures are silently dropped.
     */
    protected CommonRespListener mCommonOperatorListener = new CommonRespListener() {

        @Override
        public void onSuccess(Object data) {
            refreshUI();
        }

        @Override
        public void onFail(int errCode, String errMsg) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.initSystemBar(this, R.color.blue_08538C);
        setContentView(getLayoutID());
        // Must run first, because every later init step reads mDevice; it calls finish() when no
        // device can be created.
        initDeviceType();
        if (mDevice == null) return; // unknown class: the screen is closing
        // initBottomTab runs before initState, and both must finish before any refreshUI, which
        // writes to the views they look up.
        initBottomTab();
        initController();
        initState();
        mDevice.setTime();
    }

    public int getLayoutID() {
        return R.layout.random_deebot_activity_controller;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a held-pad state left over if the screen was left mid-press, since no ACTION_UP
        // may have arrived.
        isInControl = false;
        if (mDevice != null) {
            mDevice.getInitData();
            // Re-attaches this screen as the device's view on each resume, because onDestroy
            // detaches it and another screen may share the registered device.
            mDevice.setmControllerView(this);
        }
        Handler handler = mDelayHandler;
        // A second data fetch runs three seconds after resume. It uses its own handler, not the
        // one shared with the device.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDevice != null) {
                    mDevice.getDataDelay(ControllerActivity.this);
                }
            }
        }, 3000);
        // Title source, in order: a nickname that is neither empty nor the literal text "null",
        // then a fixed name for the DN79S and DN79T types, then the configured name for the device
        // class.
        if (mDevice != null && mDevice.getmDeviceInfo() != null
                && mDevice.getmDeviceInfo().getPrivateData() != null
                && !TextUtils.isEmpty(mDevice.getmDeviceInfo().getPrivateData().getNickName())
                && !"null".equalsIgnoreCase(mDevice.getmDeviceInfo().getPrivateData().getNickName())) {
            setTitle(mDevice.getmDeviceInfo().getPrivateData().getNickName());
        } else {
            if (mDevice.getmDeviceType() == IOTDeviceType.ECO_DEVICE_DN79S || mDevice.getmDeviceType() == IOTDeviceType.ECO_DEVICE_DN79T) {
                setTitle("DEEBOT");
            } else {
                setTitle(getString(NetConfigDeviceInfo.getDeviceConfigInfo(mDevice.getDeviceClass()).deviceName));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending three-second fetch so it cannot run while the screen is paused.
        mDelayHandler.removeCallbacksAndMessages(null);
        // Stops any motion when the screen loses focus, using the same true flag as a bottom-pad
        // release.
        mDevice.performStop(this, handler, true);
    }


    public void initDeviceType() {
        // Expects a serialized Device under the "data" extra. The device object is looked up by
        // its jid, so screens opened for the same jid share one CommonDevice.
        Device device = (Device) getIntent().getSerializableExtra("data");
        if (DeviceManager.getDevice(device.getPrivateData().getJid()) != null) {
            mDevice = DeviceManager.getDevice(device.getPrivateData().getJid());
            mDevice.setmControllerView(this);
        } else {
            LogUtil.i(TAG, "=== controller DeviceFacory new Device");
            // No registered device for this jid: the factory builds one from the device class, and
            // it is registered only when creation succeeds.
            mDevice = DeviceFacory.createDevice(this, device.getPrivateData().getDeviceClass(), device);
            if (mDevice != null) {
                mDevice.setmControllerView(this);
                DeviceManager.registerDevice(device.getPrivateData().getJid(), mDevice);
            } else {
                LogUtil.e(TAG, "=== createDevice error.");
                finish();
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.warn_tip) {
            Intent intent = new Intent(ControllerActivity.this, WarningActivity.class);
            // Passes the jid, not the device object, to the warning screen.
            intent.putExtra("jid", ((Device) getIntent().getSerializableExtra("data")).getPrivateData().getJid());
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Unregisters and destroys the device before leaving, so a later visit builds a new one
        // through the factory.
        destroyDevice();
        super.onBackPressed();
    }

    private void destroyDevice() {
        if (mDevice != null) {
            DeviceManager.unregisterDevice(mDevice.getmJID());
            mDevice.destroy();
        }
    }

    @Override
    protected void onDestroy() {
        if (mDevice != null) mDevice.setmControllerView(null);
        // Clears DeviceManager whatever jid it holds, after detaching this view from the device.
        DeviceManager.clear();
        // Cancelling the pulse stops its update listener from touching mCharging after the
        // activity is gone.
        if (mAnim != null) mAnim.cancel();
        super.onDestroy();
    }

    public void title_right(View v) {
        Intent intent = new Intent(ControllerActivity.this, MoreActivity.class);
        intent.putExtra("jid", ((Device) getIntent().getSerializableExtra("data")).getPrivateData().getJid());
        startActivity(intent);
    }

    public void back(View v) {
        destroyDevice();
        finish();
        // Zero enter animation and a right slide for the exit.
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    //初始化手动控制按钮
    public void initController() {
        TextView tv_ctl_bottom = (TextView) findViewById(R.id.ctl_bottom);
        TextView tv_ctl_top = (TextView) findViewById(R.id.ctl_top);
        TextView tv_ctl_right = (TextView) findViewById(R.id.ctl_right);
        TextView tv_ctl_left = (TextView) findViewById(R.id.ctl_left);
        // The direction pads use touch rather than click listeners because they must react to both
        // press and release.
        tv_ctl_bottom.setOnTouchListener(mControllerTouchListener);
        tv_ctl_top.setOnTouchListener(mControllerTouchListener);
        tv_ctl_right.setOnTouchListener(mControllerTouchListener);
        tv_ctl_left.setOnTouchListener(mControllerTouchListener);

        TextView tv_ctl_pause = (TextView) findViewById(R.id.ctl_pause);
        // Pause goes through the same toggle listener as the mode buttons.
        tv_ctl_pause.setOnClickListener(mCleanButtonListener);
    }

    //初始化状态显示栏
    public void initState() {
        mBatteryUnknown = (TextView) findViewById(R.id.battery);
        mCurrentStatue = (TextView) findViewById(R.id.current_statue);
        mWarnTip = (TextView) findViewById(R.id.warn_tip);
        mHintAppointment = (ImageView) findViewById(R.id.tv_appointment);
        mHintDisturb = (ImageView) findViewById(R.id.tv_do_not_disturb);
        mBatteryImage = (ImageView) findViewById(R.id.img_dn622_dianChi);
        // Tapping the warning strip opens WarningActivity through onClick.
        mWarnTip.setOnClickListener(this);
    }

    //init button tab
    public void initBottomTab() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.vPager);
        checkedLL = (LinearLayout) findViewById(R.id.checkedLL);

        List<View> list = new ArrayList<>();

        View view;
        // The first page is always added; its buttons become visible and clickable only for
        // commands the device reports.
        view = LayoutInflater.from(this).inflate(R.layout.random_deebot_view_controller_tab1, null);
        list.add(view);
        if (mDevice.contains(Command.AUTO)) {
            mAuto = (TextView) view.findViewById(R.id.auto);
            mAuto.setVisibility(View.VISIBLE);
            mAuto.setOnClickListener(mCleanButtonListener);
        }
        if (mDevice.contains(Command.BORDER)) {
            mBorder = (TextView) view.findViewById(R.id.border);
            mBorder.setVisibility(View.VISIBLE);
            mBorder.setOnClickListener(mCleanButtonListener);
        }
        if (mDevice.contains(Command.SINGLEROOM)) {
            mSingleRoom = (TextView) view.findViewById(R.id.singleroom);
            mSingleRoom.setVisibility(View.VISIBLE);
            mSingleRoom.setOnClickListener(mCleanButtonListener);
        }
        if (mDevice.contains(Command.FIXED)) {
            mSpot = (TextView) view.findViewById(R.id.fixed);
            mSpot.setVisibility(View.VISIBLE);
            mSpot.setOnClickListener(mCleanButtonListener);
        }
        if (mDevice.contains(Command.CHARGE)) {
            mGoCharge = (TextView) view.findViewById(R.id.charge);
            mGoCharge.setVisibility(View.VISIBLE);
            mGoCharge.setOnClickListener(mCleanButtonListener);
        }
        // The strength page exists only when STANDARD is supported. A device with STRONG but not
        // STANDARD gets no strength page. Without it the page indicator is hidden and the pager
        // has one page.
        if (mDevice.contains(Command.STANDARD)) {
            view = LayoutInflater.from(this).inflate(R.layout.random_deebot_view_controller_tab2, null);
            list.add(view);
            if (mDevice.contains(Command.STANDARD)) {
                mStandard = (TextView) view.findViewById(R.id.standard);
                mStandard.setVisibility(View.VISIBLE);
                mStandard.setOnClickListener(mStrengthButtonListener);
                // Both strength buttons start disabled; refreshUI enables them from the device
                // state.
                mStandard.setEnabled(false);
            }
            if (mDevice.contains(Command.STRONG)) {
                mStrong = (TextView) view.findViewById(R.id.strong);
                mStrong.setVisibility(View.VISIBLE);
                mStrong.setOnClickListener(mStrengthButtonListener);
                mStrong.setEnabled(false);
            }
        } else {
            checkedLL.setVisibility(View.GONE);
        }
        viewPager.setOnPageChangeListener(mBottomButtonPageChangeListener);
        viewPager.setAdapter(new MyPagerAdapter(list));
        viewPager.setCurrentItem(0);
    }

    /**
     * Keeps the indicator radio buttons in sync with the pager page. Children are matched by their
     * index in checkedLL, so the radio buttons must occupy the first positions for index i to
     * equal page i.
     */
    protected ViewPager.OnPageChangeListener mBottomButtonPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            LogUtil.i(TAG, "=== onPageSelected:" + arg0);
            for (int i = 0; i < checkedLL.getChildCount(); i++) {
                if (checkedLL.getChildAt(i) instanceof RadioButton) {
                    ((RadioButton) checkedLL.getChildAt(i)).setChecked(i == arg0 ? true : false);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void setTitle(String title) {
        // Empty titles are ignored, keeping whatever text the title view already shows.
        if (!TextUtils.isEmpty(title)) {
            TextView mTitleContent = (TextView) this.findViewById(R.id.titleContent);
            mTitleContent.setText(title);
        }
    }

    @Override
    public void refreshUI() {
        // Built on the first refresh from the device type's class, so the first comparison is
        // against this empty snapshot.
        if (mVM == null) {
            mVM = new CommonControllerVM(mDevice.getmDeviceType().getCls());
        }
        CommonControllerVM newVM = mVM.genenrateVM(this, mDevice.getmDeviceModule());
        LogUtil.i(TAG, "=== refreshUI" + newVM.toString());
        // The status text is not overwritten while it reads the manual-control string, so a held
        // pad keeps its label until release sets standby.
        if (!mVM.equals(newVM.status) && !getString(R.string.random_deebot_state_control).equals(mCurrentStatue.getText())) {
            mCurrentStatue.setText(newVM.status);
        }
        showBatterImg(newVM.isShowBatteryWarn, newVM.battery);
        startChargingAnim(newVM.isCharging, newVM.isAnimating);

        mHintAppointment.setVisibility(newVM.hasAppointment ? View.VISIBLE : View.GONE);
        mHintDisturb.setVisibility(newVM.isBlockTimeOn ? View.VISIBLE : View.GONE);
        // The warning strip is only touched when the warning text changed since the last snapshot;
        // an empty new text hides it.
        if (!mVM.warnText.equals(newVM.warnText)) {
            if (TextUtils.isEmpty(newVM.warnText)) {
                mWarnTip.setVisibility(View.GONE);
            } else {
                mWarnTip.setText(newVM.warnText);
                mWarnTip.setVisibility(View.VISIBLE);
            }
        }

        // The overrides are applied to the new snapshot before setButtonStatus, so held pads
        // disable every button. A later refresh without isInControl restores them from device
        // state.
        if (isInControl == true) {
            newVM.autoStatus.enable = false;
            newVM.borderStatus.enable = false;
            newVM.spotStatus.enable = false;
            newVM.singleRoomStatus.enable = false;
            newVM.goChargeStatus.enable = false;
            newVM.strong.enable = false;
            newVM.standard.enable = false;
        }

        setButtonStatus(mAuto, mVM.autoStatus, newVM.autoStatus);
        setButtonStatus(mBorder, mVM.borderStatus, newVM.borderStatus);
        setButtonStatus(mSpot, mVM.spotStatus, newVM.spotStatus);
        setButtonStatus(mSingleRoom, mVM.singleRoomStatus, newVM.singleRoomStatus);
        setButtonStatus(mGoCharge, mVM.goChargeStatus, newVM.goChargeStatus);
        setButtonStatus(mStrong, mVM.strong, newVM.strong);
        setButtonStatus(mStandard, mVM.standard, newVM.standard);

        // Stored last so the next refresh compares against what is now on screen.
        mVM = newVM;
    }

    public void startChargingAnim(boolean isCharging, boolean isAnimating) {
        // The view is looked up again on every call; the update listener reads this field.
        mCharging = (ImageView) findViewById(R.id.img_charging);
        mCharging.setVisibility(isCharging ? View.VISIBLE : View.GONE);
        if (mAnim == null) {
            mAnim = new ValueAnimator();
            // Interpolates integers from 40 to 200. For example, fraction 0.5 gives 40 + 0.5 × 160
            // = 120. The unboxed int selects ImageView's integer setAlpha, on a 0–255 scale.
            mAnim = ValueAnimator.ofObject(new TypeEvaluator() {
                @Override
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    int start = (int) startValue;
                    int end = (int) endValue;
                    return (int) (start + fraction * (end - start));
                }
            }, 40, 200);
            mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCharging.setAlpha((Integer) mAnim.getAnimatedValue());
                }
            });
            // One second each way with REVERSE and INFINITE repeat, so the icon pulses from dim to
            // bright and back until cancelled.
            mAnim.setDuration(1000);
            mAnim.setRepeatCount(ValueAnimator.INFINITE);
            mAnim.setRepeatMode(ValueAnimator.REVERSE);
        }
        if (isCharging && isAnimating) {
            // Repeated refreshes while charging must not restart a running pulse, which would jump
            // back to the dim end.
            if (!mAnim.isStarted()) {
                mAnim.start();
            }
        } else {
            // Any refresh that is not both charging and animating tears the animator down; the
            // next charging refresh recreates it.
            mAnim.cancel();
            mAnim.end();
            mAnim = null;
        }
    }

    /**
     * isUnknown wins over any level and shows the lowest image. A level of -1 swaps the image for
     * the text view, and other values pick an image by range; for example, 55 gives the 40–60
     * image and 85 the full one. A negative value other than -1 falls into the below-40 branch.
     */
    public void showBatterImg(boolean isUnknown, int battery) {
        if (isUnknown) {
            mBatteryUnknown.setVisibility(View.INVISIBLE);
            mBatteryImage.setVisibility(View.VISIBLE);
            mBatteryImage.setImageResource(R.drawable.dian_lisng_0_20);
        } else if (battery == -1) {
            mBatteryImage.setVisibility(View.GONE);
            mBatteryUnknown.setVisibility(View.VISIBLE);
        } else if (battery < 40) {
            mBatteryImage.setImageResource(R.drawable.dian_lisng_20_40);
            mBatteryUnknown.setVisibility(View.INVISIBLE);
            mBatteryImage.setVisibility(View.VISIBLE);
        } else if (battery >= 40 && battery < 60) {
            mBatteryImage.setImageResource(R.drawable.dian_lisng_40_60);
            mBatteryUnknown.setVisibility(View.INVISIBLE);
            mBatteryImage.setVisibility(View.VISIBLE);
        } else if (battery >= 60 && battery < 80) {
            mBatteryImage.setImageResource(R.drawable.dian_lisng_60_80);
            mBatteryUnknown.setVisibility(View.INVISIBLE);
            mBatteryImage.setVisibility(View.VISIBLE);
        } else if (battery >= 80) {
            mBatteryImage.setImageResource(R.drawable.dian_lisng_100);
            mBatteryUnknown.setVisibility(View.INVISIBLE);
            mBatteryImage.setVisibility(View.VISIBLE);
        }

    }

    public void setButtonStatus(View btn, ButtonStatus oldStatus, ButtonStatus newStatus) {
        if (btn == null) return;
        btn.setEnabled(newStatus.enable);
        // Disabled buttons are drawn at half opacity as well as made unclickable.
        btn.setAlpha(newStatus.enable ? 1f : 0.5f);
        // Only PRESSED shows the button as selected; NORMAL and any other status clear it. The
        // mode listener reads this selection to decide between on and off.
        if (newStatus.status == ButtonStatus.STATUS.NORMAL) btn.setSelected(false);
        else if (newStatus.status == ButtonStatus.STATUS.PRESSED) btn.setSelected(true);
        else btn.setSelected(false);

    }

    private boolean showOccupy = false;

    @Override
    public void onNoticeTip(String message) {
        LogUtil.i(TAG, "=== onNoticeTip");
        // Shown at most once per activity instance, because showOccupy is never reset. Confirming
        // destroys the device and closes the screen.
        if (!showOccupy) {
            showOccupy = true;
            showDialogMsg("", message, getString(R.string.determine), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    destroyDevice();
                    finish();
                }
            }, null);
        }
    }

    private boolean showOffline = false;

    @Override
    public void onOffline() {
        LogUtil.i(TAG, "=== onNoticeTip");
        // Also shown only once per instance. Its button closes the screen without destroying the
        // registered device.
        if (!showOffline) {
            showOffline = true;
            showDialogMsg(getString(R.string.random_deebot_device_offline_title),
                    getString(R.string.random_deebot_device_offline_hint),
                    getString(R.string.random_deebot_btn_known),
                    null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, null);
        }
    }

    @Override
    public void updateErrorTip(ArrayList<DeviceErr> errors, ArrayList<ComponentType> expairedList,
                               ArrayList<ComponentType> warningList) {
        // While a dialog is up, new errors only refresh the screen, so dialogs never stack.
        if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            refreshUI();
            return;
        }

        ComponentType cType = null;
        String title = "", message = "";
        boolean isNeedAlert = true;
        // Expired consumables take priority over warned ones, and only the first entry of a list
        // is reported. needShowConsumablesDialog gets level 2 for expired and 1 for warning, and
        // decides whether to alert.
        if (expairedList != null && expairedList.size() > 0) {
            cType = expairedList.get(0);
            title = ConsumablesActivity.initConsumeDueString(this, cType);
            isNeedAlert = mDevice.needShowConsumablesDialog(cType, 2);
        } else if (warningList != null && warningList.size() > 0) {
            cType = warningList.get(0);
            title = ConsumablesActivity.initConsumeTimeoutString(this, cType);
            isNeedAlert = mDevice.needShowConsumablesDialog(cType, 1);
        }

        if (cType != null && isNeedAlert) {
            final ComponentType finalCType = cType;
            // The consumable text goes in the second argument and an empty string in the first.
            // Check opens the consumables page for that component, and ignore just closes the
            // dialog.
            dialog = showDialogMsg(message, title,
                    getString(R.string.random_deebot_btn_check),
                    getString(R.string.random_deebot_btn_ignore),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent(ControllerActivity.this, ConsumablesActivity.class);
                                intent.putExtra("page", finalCType.getValue());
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
            // The method returns after a consumables dialog, so device errors in the same call are
            // not shown until a later call.
            mDevice.getErrors();
            refreshUI();
            return;
        }
        title = "";
        message = getString(R.string.random_deebot_state_error);
        // Only the first error is described. A HOST_HANG error keeps its title but drops the
        // generic error message.
        if (errors != null && errors.size() > 0) {
            if (TextUtils.isEmpty(title)) {
                title = DeviceErrUtil.getErrorTitleString(errors.get(0), mDevice.getmDeviceType().getCls());
            }
            if (errors.get(0) == DeviceErr.HOST_HANG) {
                message = "";
            }
            // 提示弹窗
            if (!TextUtils.isEmpty(title)) {
                if (dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing()) {
                    dialog = showDialogMsg(message, title, getString(R.string.random_deebot_btn_ok), null, null, null);
                    // Raising an error dialog also stops motion, in the same way as a bottom-pad
                    // release.
                    mDevice.performStop(this, handler, true);
                }
            }
        }

        mDevice.getErrors();
        refreshUI();
    }

}
