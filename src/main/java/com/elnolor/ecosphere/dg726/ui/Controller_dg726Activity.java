/*
 * Drives a robot-cleaner control screen. onCreate resolves a CommonDevice for the Device passed in
 * the Intent, builds a swipeable bottom panel of water-level, cleaning-mode and strength pages,
 * and wires click listeners that send commands through that device. Command results return through
 * CommonRespListener and EcoRobotResponseListener callbacks, which update the device module and
 * call refreshUI. refreshUI builds a new CommonControllerVM from the module, compares it with the
 * previous one kept in mVM, and pushes text, battery, warnings, button states and overlay
 * animations onto the views. The device also reports back through the ControllerContact.View
 * methods, which raise dialogs, while the static suiJi_guiHua, refreshed in onResume, decides
 * whether a mode switch is sent at once, confirmed first, or refused.
 */
package com.elnolor.ecosphere.dg726.ui;

import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.common.MyDialog;
import com.elnolor.ecosphere.dg726.DeviceErrUtil;
import com.elnolor.ecosphere.dg726.DeviceManager;
import com.elnolor.ecosphere.dg726.device.CommonDevice;
import com.elnolor.ecosphere.dg726.device.DeviceFacory;
import com.elnolor.ecosphere.dg726.helper.ButtonStatus;
import com.elnolor.ecosphere.dg726.helper.Command;
import com.elnolor.ecosphere.dg726.helper.CommonControllerVM;
import com.elnolor.ecosphere.dg726.helper.CommonRespListener;
import com.elnolor.ecosphere.dg726.helper.ControllerContact;
import com.elnolor.ecosphere.dg726.helper.ControllerType;
import com.elnolor.ecosphere.dg726.helper.ModeType;
import com.elnolor.ecosphere.dg726.view.RandomAutoView;
import com.elnolor.ecosphere.dg726.view.RandomBorderView;
import com.elnolor.ecosphere.dg726.view.RandomChargeView;
import com.elnolor.ecosphere.dg726.view.RandomFreeView;
import com.elnolor.ecosphere.dg726.view.RandomMoveinView;
import com.elnolor.ecosphere.dg726.view.RandomSpotView;
import com.elnolor.ecosphere.dg726.view.RandomStandbyView;
import com.elnolor.ecosphere.dg726.view.ViewPagerIndicator;
import com.elnolor.ecosphere.dn720.helper.DN720SPHelper;
import com.elnolor.ecosphere.netconfig.NetConfigDeviceInfo;
import com.elnolor.ecosphere.purifier3.StatusBarCompat;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.debot930.ui.WaterDialogActivity.MyPagerAdapter;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.robot.CleanMode;
import com.elnolor.lib_iot_client.robot.CleanStatus;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.example.ecosphere.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Controller_dg726Activity extends BaseActivity implements View.OnClickListener, ControllerContact.View {
    private TextView mCurrentBattery;

    /**
     * Status line; refreshUI rewrites it only when the text differs, and onControllerDown
     * overwrites it after its own refresh.
     */
    private TextView mCurrentStatue;

    /**
     * Warning line; refreshUI changes its text and visibility only when warnText differs from the
     * previous view model, and a click goes through onClick to the warning screen.
     */
    private TextView mWarnTip;

    private TextView mStandard;

    private TextView mStrong;

    /**
     * Shown or hidden by refreshUI from vm.hasAppointment; the next view follows vm.isBlockTimeOn
     * in the same way.
     */
    private ImageView mHintAppointment;

    private ImageView mHintDisturb;

    /**
     * Mode buttons are bound in initBottomTab only when mDevice.contains reports the matching
     * Command, so each one can stay null; setButtonStatus and showAnim return early for a null
     * view.
     */
    protected RandomModeLayout mAuto;

    protected RandomModeLayout mBorder;

    protected RandomModeLayout mSingleRoom;

    protected RandomModeLayout mSpot;

    protected RandomModeLayout mGoCharge;

    /**
     * Overlay animation views bound at the end of onCreate; showAnim shows and animates the
     * overlay that matches the mode currently in RESPONSE and hides the others.
     */
    protected RandomBorderView mBorderView;

    protected RandomSpotView mSpotView;

    protected RandomChargeView mGoingView;

    protected RandomAutoView mAutoView;

    protected RandomStandbyView mStandbyview;

    protected RandomMoveinView mMoveinView;

    /**
     * Alternative auto overlay, used by showAnim instead of mAutoView when suiJi_guiHua is 0.
     */
    protected RandomFreeView autoview_suiJi;

    /**
     * Opens the direction-pad fragment; onClick hides it and hideController shows it again, and
     * refreshUI dims it to 0.5 alpha and makes it unclickable when vm.isControllerClickable is
     * false.
     */
    private ImageButton ibControllerSmall;

    /**
     * Percentage threshold for showBattery: a reading of 9 swaps the bar for the low-battery icon,
     * while 10 keeps the bar.
     */
    public static final int LOW_BATTERY = 10;

    private TextView deebot_battery_statues;

    private ImageView deebot_low_battery;

    /**
     * Last direction passed to onControllerDown.
     */
    private ControllerType mControllerType;

    /**
     * Shared Handler handed to each directional perform call and to both performStop calls, so
     * those calls share one message queue.
     */
    private Handler handler = new Handler();

    private static final String TAG = Controller_dg726Activity.class.getSimpleName();

    /**
     * Created once in onCreate; showController adds it on first use and only shows it afterwards,
     * and hideController hides it.
     */
    private ControllerFragment controllerFragment;

    /**
     * Previous view model; refreshUI diffs the new model against it and then replaces it, while
     * the onWaiting callbacks write WATING statuses straight into it before the next refresh.
     */
    private CommonControllerVM mVM;

    /**
     * Stays null when the factory cannot build a device, in which case onCreate returns right
     * after initDeviceType.
     */
    private CommonDevice mDevice;

    /**
     * Dialog last opened by updateErrorTip, kept so it can be dismissed when another tip replaces
     * it or when the error list clears.
     */
    private MyDialog dialog;

    protected boolean isFirstEnter = true;

    /**
     * Static, so one value is shared by every instance and outlives the screen: 1000 at start and
     * after a failed GetWorkMode, 0 after CleanMode.RANDOM, 1 after CleanMode.PLAN; other modes
     * keep the previous value.
     */
    public static int suiJi_guiHua = 1000;

    /**
     * Holds the page indicator RadioButtons; hidden when the device has no strength page.
     */
    private LinearLayout checkedLL;

    /**
     * One-shot flag: mAutoOperatorListener shows its mode notice only while this is true and
     * clears it, so the notice appears at most once per instance.
     */
    public boolean is_gong = true;

    /**
     * Set in onCreate before firstInGuide, because the guide dialogs inflate with it and check
     * isFinishing on it.
     */
    private Controller_dg726Activity mActivity;

    /**
     * True only after onWaterBoxInfo receives "1"; it gates the water-level clicks and the
     * highlighted water icons in refreshUI.
     */
    public boolean is_shuiXiang = false;

    /**
     * Each case passes !v.isSelected(), so tapping a selected mode asks the device to turn it off,
     * and tapping an unselected one asks to turn it on. When another mode is already selected, the
     * switch is sent only after passing the suiJi_guiHua checks.
     */
    public View.OnClickListener mCleanButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fixed:
                    // Spot conflicts with a selected auto or border mode; a paused auto is the
                    // exception and is switched without any check.
                    if (mAuto.isSelected() || mBorder.isSelected()) {
                        if (mAuto.isSelected() && mDevice.getmDeviceModule().getmCleanState() != null && mDevice.getmDeviceModule().getmCleanState().status == CleanStatus.PAUSED) {
                            mDevice.performSpot(Controller_dg726Activity.this, !v.isSelected(), mBorderSportOperatorListener);
                        } else {
                            // 1000 means the work mode is unknown because GetWorkMode failed, so
                            // the switch is refused with a server-error toast.
                            if (suiJi_guiHua == 1000) {
                                Toast.makeText(Controller_dg726Activity.this, R.string.server_abnormal, Toast.LENGTH_LONG).show();
                            } else if (suiJi_guiHua == 0) {
                                // 0 sends the switch straight away; any other value, such as 1
                                // after CleanMode.PLAN, first asks for confirmation.
                                mDevice.performSpot(Controller_dg726Activity.this, !v.isSelected(), mBorderSportOperatorListener);
                            } else {
                                // Only the positive button carries a listener, and it reads the
                                // outer v rather than the dialog button v2. As a result
                                // !v.isSelected() is evaluated when OK is tapped, not when the
                                // mode button was pressed.
                                showDialogMsg(null, getResources().getString(R.string.dg726_change_mode_tip), getResources().getString(R.string.random_deebot_btn_ok), getResources().getString(R.string.cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v2) {
                                        mDevice.performSpot(Controller_dg726Activity.this, !v.isSelected(), mBorderSportOperatorListener);
                                    }
                                }, null);
                            }
                        }
                    } else {
                        // No conflicting mode is selected, so the command goes out directly.
                        mDevice.performSpot(Controller_dg726Activity.this, !v.isSelected(), mBorderSportOperatorListener);
                    }
                    break;
                case R.id.border:
                    // Mirror of the spot case, with auto or spot as the conflicting modes.
                    if (mAuto.isSelected() || mSpot.isSelected()) {
                        if (mAuto.isSelected() && mDevice.getmDeviceModule().getmCleanState() != null && mDevice.getmDeviceModule().getmCleanState().status == CleanStatus.PAUSED) {
                            mDevice.performBorder(Controller_dg726Activity.this, !v.isSelected(), mBorderSportOperatorListener);
                        } else {
                            if (suiJi_guiHua == 1000) {
                                Toast.makeText(Controller_dg726Activity.this, R.string.server_abnormal, Toast.LENGTH_LONG).show();
                            } else if (suiJi_guiHua == 0) {
                                mDevice.performBorder(Controller_dg726Activity.this, !v.isSelected(), mBorderSportOperatorListener);
                            } else {
                                showDialogMsg(null, getResources().getString(R.string.dg726_change_mode_tip), getResources().getString(R.string.random_deebot_btn_ok), getResources().getString(R.string.cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v2) {
                                        mDevice.performBorder(Controller_dg726Activity.this, !v.isSelected(), mBorderSportOperatorListener);
                                    }
                                }, null);
                            }
                        }
                    } else {
                        mDevice.performBorder(Controller_dg726Activity.this, !v.isSelected(), mBorderSportOperatorListener);
                    }
                    break;
                case R.id.auto:
                    // Unlike the other modes, auto has no paused shortcut and no 1000 check: any
                    // value other than 0, including 1000, leads to the confirmation dialog.
                    if (mBorder.isSelected() || mSpot.isSelected()) {
                        if (suiJi_guiHua == 0) {
                            mDevice.performAuto(Controller_dg726Activity.this, !v.isSelected(), mAutoOperatorListener);
                        } else {
                            showDialogMsg(null, getResources().getString(R.string.dg726_change_mode_tip), getResources().getString(R.string.random_deebot_btn_ok), getResources().getString(R.string.cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v2) {
                                    mDevice.performAuto(Controller_dg726Activity.this, !v.isSelected(), mAutoOperatorListener);
                                }
                            }, null);
                        }
                    } else {
                        mDevice.performAuto(Controller_dg726Activity.this, !v.isSelected(), mAutoOperatorListener);
                    }
                    break;
                // The single-room button is wired to this listener but its click sends nothing.
                case R.id.singleroom:
                    break;
                case R.id.charge:
                    Log.i(TAG, "suiJi_guiHua----->" + suiJi_guiHua);
                    // Charging conflicts with any of the three cleaning modes, and a paused auto
                    // again skips the checks.
                    if (mAuto.isSelected() || mBorder.isSelected() || mSpot.isSelected()) {
                        if (mAuto.isSelected() && mDevice.getmDeviceModule().getmCleanState() != null && mDevice.getmDeviceModule().getmCleanState().status == CleanStatus.PAUSED) {
                            mDevice.performGoCharge(Controller_dg726Activity.this, !v.isSelected(), mCommonOperatorListener);
                        } else {
                            if (suiJi_guiHua == 1000) {
                                Toast.makeText(Controller_dg726Activity.this, R.string.server_abnormal, Toast.LENGTH_LONG).show();
                            } else if (suiJi_guiHua == 0) {
                                mDevice.performGoCharge(Controller_dg726Activity.this, !v.isSelected(), mCommonOperatorListener);
                            } else if (suiJi_guiHua == 1) {
                                showDialogMsg(null, getResources().getString(R.string.dg726_change_mode_tip), getResources().getString(R.string.random_deebot_btn_ok), getResources().getString(R.string.cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v2) {
                                        mDevice.performGoCharge(Controller_dg726Activity.this, !v.isSelected(), mCommonOperatorListener);
                                    }
                                }, null);
                            } else {
                                mDevice.performGoCharge(Controller_dg726Activity.this, !v.isSelected(), mCommonOperatorListener);
                            }
                        }
                    } else {
                        mDevice.performGoCharge(Controller_dg726Activity.this, !v.isSelected(), mCommonOperatorListener);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //强度设置
    public View.OnClickListener mStrengthButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Strength changes are refused with a toast while auto is paused. They are sent only
            // while the clean state is one of the five cleaning types; a missing state or type
            // gets the same toast.
            Log.i(TAG, "aaa--->机器当前状态------>" + mDevice.getmDeviceModule().getmCleanState());
            if (mDevice.getmDeviceModule().getmCleanState() != null && mDevice.getmDeviceModule().getmCleanState().type == CleanType.AUTO && mDevice.getmDeviceModule().getmCleanState().status==CleanStatus.PAUSED) {
                Toast.makeText(mActivity,getString(R.string.dg726_xiLiTiaoJie), Toast.LENGTH_LONG).show();
            } else if (mDevice.getmDeviceModule().getmCleanState() != null && mDevice.getmDeviceModule().getmCleanState().type != null &&
                    (mDevice.getmDeviceModule().getmCleanState().type == CleanType.AUTO || mDevice.getmDeviceModule().getmCleanState().type == CleanType.SPOT ||
                            mDevice.getmDeviceModule().getmCleanState().type == CleanType.BORDER || mDevice.getmDeviceModule().getmCleanState().type == CleanType.SINGLE_ROOM ||
                            mDevice.getmDeviceModule().getmCleanState().type == CleanType.SPOT_AREA)) {
                // Both buttons pass true, so each click requests that level instead of toggling
                // it; the reply goes to mCommonOperatorListener.
                switch (v.getId()) {
                    case R.id.standard:
                        Log.i(TAG, "aa------->标准");
                        mDevice.performStandard(Controller_dg726Activity.this, true, mCommonOperatorListener);
                        break;
                    case R.id.strong:
                        Log.i(TAG, "aa------->强劲");
                        mDevice.performStrong(Controller_dg726Activity.this, true, mCommonOperatorListener);
                        break;
                    default:
                        break;
                }
            }else{
                Toast.makeText(mActivity,getString(R.string.dg726_xiLiTiaoJie), Toast.LENGTH_LONG).show();
            }

        }
    };
    /**
     * Bound in initBottomTab only when the device supports the matching water command; refreshUI
     * sets their icons from the module's water level.
     */
    private TextView tv_xiaoShuiLiang;
    private TextView tv_zhongShuiLiang;
    private TextView tv_daShuiLiang;

    //水量设置
    public View.OnClickListener shuiLiangListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (is_shuiXiang) {
                if (mDevice.getmDeviceModule().getmCleanState() != null && mDevice.getmDeviceModule().getmCleanState().type != null &&
                        (mDevice.getmDeviceModule().getmCleanState().type == CleanType.AUTO || mDevice.getmDeviceModule().getmCleanState().type == CleanType.SPOT ||
                                mDevice.getmDeviceModule().getmCleanState().type == CleanType.BORDER || mDevice.getmDeviceModule().getmCleanState().type == CleanType.SINGLE_ROOM ||
                                mDevice.getmDeviceModule().getmCleanState().type == CleanType.SPOT_AREA)) {
                    switch (v.getId()) {
                        // The level number (1, 2 or 3) is what setShuiLiang sends; the TextView
                        // arguments are only reordered so the clicked one comes first.
                        case R.id.tv_xiaoShuiLiang:
                            setShuiLiang(tv_xiaoShuiLiang, tv_zhongShuiLiang, tv_daShuiLiang, 1);
                            break;
                        case R.id.tv_zhongShuiLiang:
                            setShuiLiang(tv_zhongShuiLiang, tv_xiaoShuiLiang, tv_daShuiLiang, 2);
                            break;
                        case R.id.tv_daShuiLiang:
                            setShuiLiang(tv_daShuiLiang, tv_xiaoShuiLiang, tv_zhongShuiLiang, 3);
                            break;
                        default:
                            break;
                    }
                }else{
                    Toast.makeText(mActivity,getString(R.string.dg726_shuiLiangTianJie), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(mActivity,getString(R.string.dg726_shuiXiangWeiAnZhuang), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * On success it resets the module's water level to 1 before refreshing, so the water icons
     * show the lowest level after any successful command. On failure it refreshes so buttons leave
     * WATING, then shows a toast.
     */
    private CommonRespListener mCommonOperatorListener = new CommonRespListener() {

        @Override
        public void onSuccess(Object resp) {
            mDevice.getmDeviceModule().setmWalterBoxLevel(1);
            Log.i(TAG, "aaa----风力--->成功");
            refreshUI();
        }

        @Override
        public void onFail(int errCode, String errMsg) {
            Log.i(TAG, "aaa----风力--->s---->" + errMsg);
            refreshUI();
            Toast.makeText(Controller_dg726Activity.this, R.string.random_deebot_set_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onWaiting(ModeType type) {
            // A null mode type is ignored, so no button changes to waiting.
            if (type == null)
                return;

            switch (type) {
                case AUTO:
                    // Writes straight into mVM and updates the button at once, giving feedback
                    // before the device reply triggers refreshUI; mVM must already exist at this
                    // point.
                    mVM.autoStatus.status = ButtonStatus.STATUS.WATING;
                    mAuto.updateStatus(mVM.autoStatus.status);
                    break;
                case SPOT:
                    mVM.spotStatus.status = ButtonStatus.STATUS.WATING;
                    mSpot.updateStatus(mVM.spotStatus.status);

                    break;
                case BORDER:
                    mVM.borderStatus.status = ButtonStatus.STATUS.WATING;
                    mBorder.updateStatus(mVM.borderStatus.status);

                    break;
                case CHARGE:
                    mVM.goChargeStatus.status = ButtonStatus.STATUS.WATING;
                    mGoCharge.updateStatus(mVM.goChargeStatus.status);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Same success and failure handling as mCommonOperatorListener, used for spot and border
     * commands. Its onWaiting guards against mVM or a status being null, so a waiting report that
     * arrives before the first refreshUI is dropped.
     */
    private CommonRespListener mBorderSportOperatorListener = new CommonRespListener() {

        @Override
        public void onSuccess(Object resp) {
            mDevice.getmDeviceModule().setmWalterBoxLevel(1);
            Log.i(TAG, "aaa----风力--->成功");
            refreshUI();
        }

        @Override
        public void onFail(int errCode, String errMsg) {
            Log.i(TAG, "aaa----风力--->s---->" + errMsg);
            refreshUI();
            Toast.makeText(Controller_dg726Activity.this, R.string.random_deebot_set_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onWaiting(ModeType type) {
            if (type == null)
                return;

            switch (type) {
                case AUTO:
                    if (mVM != null && mVM.autoStatus != null && mVM.autoStatus.status != null) {
                        mVM.autoStatus.status = ButtonStatus.STATUS.WATING;
                        mAuto.updateStatus(mVM.autoStatus.status);
                    }

                    break;
                case SPOT:
                    if (mVM != null && mVM.spotStatus != null && mVM.spotStatus.status != null) {
                        mVM.spotStatus.status = ButtonStatus.STATUS.WATING;
                        mSpot.updateStatus(mVM.spotStatus.status);
                    }

                    break;
                case BORDER:
                    if (mVM != null && mVM.borderStatus != null && mVM.borderStatus.status != null) {
                        mVM.borderStatus.status = ButtonStatus.STATUS.WATING;
                        mBorder.updateStatus(mVM.borderStatus.status);
                    }

                    break;
                case CHARGE:
                    if (mVM != null && mVM.goChargeStatus != null && mVM.goChargeStatus.status != null) {
                        mVM.goChargeStatus.status = ButtonStatus.STATUS.WATING;
                        mGoCharge.updateStatus(mVM.goChargeStatus.status);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles only the auto command: success resets the water level to 1, refreshes, and then
     * queries the work mode again, which may show a one-time notice.
     */
    private CommonRespListener mAutoOperatorListener = new CommonRespListener() {

        @Override
        public void onSuccess(Object resp) {
            mDevice.getmDeviceModule().setmWalterBoxLevel(1);
            refreshUI();

            mDevice.getmRobot().GetWorkMode(new EcoRobotResponseListener<CleanMode>() {

                @Override
                public void onResult(CleanMode cleanMode) {
                    // The notice needs four things: the device answers RANDOM, the robot is not in
                    // paused auto, a water box is present, and is_gong is still true. A paused
                    // auto that is merely resumed therefore shows nothing.
                    if (cleanMode==CleanMode.RANDOM){
                        if (mDevice.getmDeviceModule().getmCleanState().type!=CleanType.AUTO ||mDevice.getmDeviceModule().getmCleanState().status!= CleanStatus.PAUSED){
                            if (mDevice != null && mDevice.getmDeviceModule() != null && mDevice.getmDeviceModule().getmCleanMode() != null && is_shuiXiang && is_gong){
                                showDialogMsg(null,getString(R.string.dg726_ziDongQieHuan),getString(R.string.dg726_zhiDaoLe),null,null,null);
                                is_gong=false;
                            }
                        }
                    }
                }

                @Override
                public void onErr(int i, String s) {

                }
            });
        }

        @Override
        public void onFail(int errCode, String errMsg) {
            Log.i(TAG, "aaa----Auto--->s---->" + errMsg);
            refreshUI();
            Toast.makeText(Controller_dg726Activity.this, R.string.random_deebot_set_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onWaiting(ModeType type) {
            if (type == null)
                return;

            switch (type) {
                // Only the auto button is set to waiting; other mode types reported here are
                // ignored.
                case AUTO:
                    mVM.autoStatus.status = ButtonStatus.STATUS.WATING;
                    mAuto.updateStatus(mVM.autoStatus.status);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Order matters: setContentView comes before any findViewById, initDeviceType must resolve
     * mDevice before initBottomTab asks it for supported commands, and initState binds the status
     * views that refreshUI writes to.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.initSystemBar(this, R.color.blue_08538C);
        setContentView(getLayoutID());
        initDeviceType();
        if (mDevice == null) {
            return;
        }
        initBottomTab();
        initState();

        // Deferred by 3000 ms; the null check runs when the task fires. A new Handler is used here
        // instead of the shared handler field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDevice != null) {
                    mDevice.getDataDelay(Controller_dg726Activity.this);
                }
            }
        }, 3000);

        // Must be set before firstInGuide, which inflates and checks isFinishing through
        // mActivity.
        mActivity = this;
        // The preference key joins the IoT user id with a fixed suffix, so the first-entry guide
        // is tracked per user; firstInGuide shows it only while the stored value equals the empty
        // string.
        first_enter_guide = GlobalInfo.getInstance().getIOTUserId() + "#dg726#" + "first_enter_guide";
        isFirstEnterGuide = DN720SPHelper.getString(first_enter_guide);
        firstInGuide();

        // Second per-user key, read now and checked later by firstPutWaterBox when onWaterBoxInfo
        // reports a newly inserted water box.
        first_put_waterbox = GlobalInfo.getInstance().getIOTUserId() + "#dg726#" + "first_put_waterbox";
        isFirstPutWaterBox = DN720SPHelper.getString(first_put_waterbox);

        controllerFragment = new ControllerFragment();

        // refreshUI touches ibControllerSmall and showAnim uses the overlay views, so these must
        // be bound before the first refresh reaches them.
        ibControllerSmall = (ImageButton) findViewById(R.id.controller_small);
        ibControllerSmall.setOnClickListener(this);
        mBorderView = (RandomBorderView) findViewById(R.id.borderview);
        mSpotView = (RandomSpotView) findViewById(R.id.spotview);
        mGoingView = (RandomChargeView) findViewById(R.id.goingchargeview);
        mAutoView = (RandomAutoView) findViewById(R.id.autoview);
        mStandbyview = (RandomStandbyView) findViewById(R.id.standbyview);
        mMoveinView = (RandomMoveinView) findViewById(R.id.moveinview);
        autoview_suiJi = (RandomFreeView) findViewById(R.id.autoview_suiJi);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getInitData asks the device for fresh state. GetWorkMode then updates suiJi_guiHua and
        // chains getShuiLiang, whose reply calls refreshUI.
        if (mDevice != null) {
            mDevice.getInitData();
        }
        GetWorkMode();

        // The nickname is used unless it is empty or the literal text "null" in any case;
        // otherwise the title falls back to the device-name resource looked up by device class.
        if (mDevice != null && mDevice.getmDeviceInfo() != null && mDevice.getmDeviceInfo().getPrivateData() != null && !TextUtils.isEmpty(mDevice.getmDeviceInfo().getPrivateData().getNickName()) && !("null".equalsIgnoreCase(mDevice.getmDeviceInfo().getPrivateData().getNickName()))) {
            setTitle(mDevice.getmDeviceInfo().getPrivateData().getNickName());
        } else {
            int id = NetConfigDeviceInfo.getDeviceConfigInfo(mDevice.getDeviceClass()).deviceName;
            // substring(0, length) returns the whole string, so the title is the full device-name
            // resource.
            setTitle(getString(id).substring(0, getString(id).length()));
        }
    }

    /**
     * 设置水量
     */
    public void setShuiLiang(final TextView clickedTv, final TextView tv_xiaoShuiLiang, final TextView tv_zhongShuiLiang, final int i) {
        // Sends level i (1 to 3) to the robot. Only on success does it store the level in the
        // module and refresh, which moves the highlighted water icon; on error the stored level
        // stays as it was and a toast is shown.
        mDevice.getmRobot().SetWaterPermeability(i, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object o) {
                mDevice.getmDeviceModule().setmWalterBoxLevel(i);
                refreshUI();
            }

            @Override
            public void onErr(int code, String msg) {
                Toast.makeText(mActivity, getString(R.string.remote_error_hind), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls performStop with true on every pause; releasing the direction pad in
        // onControllerUp passes false instead.
        mDevice.performStop(this, handler, true);
    }

    /**
     * Reuses the CommonDevice registered under the Intent Device's jid and reattaches this screen
     * as its controller view. If none is registered, it builds one from the device class and
     * registers it. When the factory returns null, the screen finishes and mDevice stays null for
     * onCreate to check.
     */
    public void initDeviceType() {
        Device device = (Device) getIntent().getSerializableExtra("data");
        if (DeviceManager.getDevice(device.getPrivateData().getJid()) != null) {
            mDevice = DeviceManager.getDevice(device.getPrivateData().getJid());
            mDevice.setmControllerView(this);
        } else {
            LogUtil.i(TAG, "=== controller DeviceFacory new Device");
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

        // The warning tip opens the warning screen for the same jid; the small controller button
        // hides itself and shows the direction-pad fragment.
        switch (v.getId()) {
            case R.id.warn_tip:
                Intent intent = new Intent(this, Warning_dg726Activity.class);
                intent.putExtra("jid", ((Device) this.getIntent().getSerializableExtra("data")).getPrivateData().getJid());
                this.startActivity(intent);
                break;
            case R.id.controller_small:
                ibControllerSmall.setVisibility(View.GONE);
                showController();
                break;
            default:
                break;
        }
    }



    /**
     * Unregisters and destroys the device before the normal back handling, so the next visit
     * builds a fresh device through the factory.
     */
    @Override
    public void onBackPressed() {
        destroyDevice();
        super.onBackPressed();
    }

    /**
     * Removes the device from DeviceManager by its JID before destroying it, so a later
     * initDeviceType lookup for that jid finds nothing and creates a new device.
     */
    private void destroyDevice() {
        if (mDevice != null) {
            DeviceManager.unregisterDevice(mDevice.getmJID());
            mDevice.destroy();
        }
    }

    /**
     * Only detaches this screen from the device and stops the overlays; the device stays
     * registered, so a screen destroyed without back or onNoticeTip is reused on the next visit.
     */
    @Override
    protected void onDestroy() {
        if (mDevice == null) {
            super.onDestroy();
            return;
        }
        mDevice.setmControllerView(null);

        endAnim();

        super.onDestroy();
    }

    /**
     * Opens the extra-settings screen, passing the jid of the Device from the launching Intent.
     */
    public void title_right(View view) {
        Intent intent = new Intent(this, More_dg726Activity.class);
        intent.putExtra("jid", ((Device) this.getIntent().getSerializableExtra("data")).getPrivateData().getJid());
        startActivity(intent);
    }

    /**
     * Same teardown as onBackPressed, then finishes with a slide-out-right exit animation.
     */
    public void back(View view) {
        destroyDevice();
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    /**
     * Binds the status and battery views that refreshUI and showBattery update; warning clicks are
     * routed to onClick.
     */
    public void initState() {
        mCurrentBattery = (TextView) findViewById(R.id.battery);
        mCurrentStatue = (TextView) findViewById(R.id.current_statue);
        mWarnTip = (TextView) findViewById(R.id.warn_tip);
        mHintAppointment = (ImageView) findViewById(R.id.tv_appointment);
        mHintDisturb = (ImageView) findViewById(R.id.tv_do_not_disturb);
        deebot_battery_statues = (TextView) findViewById(R.id.deebot_battery_statues);
        deebot_low_battery = (ImageView) findViewById(R.id.deebot_low_battery);
        mWarnTip.setOnClickListener(this);
    }

    public void getShuiLiang() {
        // Reads the water level from the robot, stores it in the module and refreshes; errors are
        // ignored, so the previous level remains.
        mDevice.getmRobot().GetWaterPermeability(new EcoRobotResponseListener<Integer>() {
            @Override
            public void onResult(Integer integer) {
                Log.i(TAG, "拖地渗水等级---->" + integer);
                mDevice.getmDeviceModule().setmWalterBoxLevel(integer);
                refreshUI();
            }

            @Override
            public void onErr(int i, String s) {

            }
        });
    }

    /**
     * Maps the robot's work mode onto suiJi_guiHua. Only a successful reply chains getShuiLiang,
     * so after an error the water level is not reread.
     */
    public void GetWorkMode() {
        mDevice.getmRobot().GetWorkMode(new EcoRobotResponseListener<CleanMode>() {
            @Override
            public void onResult(CleanMode cleanMode) {
                if (cleanMode == CleanMode.RANDOM) {
                    suiJi_guiHua = 0;
                } else if (cleanMode == CleanMode.PLAN) {
                    suiJi_guiHua = 1;
                }
                getShuiLiang();
            }

            @Override
            public void onErr(int i, String s) {
                // 1000 marks the mode as unknown; the spot, border and charge switches then refuse
                // with a toast, while auto asks for confirmation.
                suiJi_guiHua = 1000;
                Toast.makeText(Controller_dg726Activity.this, R.string.server_abnormal, Toast.LENGTH_LONG).show();
                Log.i(TAG, "i---->" + i + "     s---->" + s);
            }
        });
    }

    /**
     * Uses the image's activated flag to record that the pulse is running, so repeated refreshes
     * neither restart nor stack the animation. The pulse fades between 1.0 and 0.4 alpha over 2000
     * ms, reversing and repeating indefinitely.
     */
    public void startChargingAnim(boolean isCharging, boolean isChargingAnimating) {
        ImageView img = (ImageView) findViewById(R.id.img_charging);
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.4f);
        anim.setDuration(2000);//设置动画持续时间
        anim.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        anim.setFillBefore(true);
        anim.setRepeatMode(Animation.REVERSE);


        anim.setRepeatCount(Animation.INFINITE);
        if (isCharging) {
            img.setVisibility(View.VISIBLE);
            // While charging, the image stays visible, and isChargingAnimating only starts or
            // stops the pulse.
            if (isChargingAnimating) {
                if (!img.isActivated()) {
                    img.startAnimation(anim);
                    img.setActivated(true);
                }
            } else {
                if (img.isActivated()) {
                    img.clearAnimation();
                    img.setActivated(false);
                }
            }
        } else {
            // When not charging, the pulse is cleared and the image hidden whatever the activated
            // flag says.
            img.clearAnimation();
            img.setActivated(false);
            img.setVisibility(View.GONE);

        }
    }

    private void showStandByView(CommonControllerVM vm) {
        // The check is on the displayed status text, not an enum, so it depends on genenrateVM
        // producing exactly these resource strings.
        if (vm == null || vm.status == null || TextUtils.isEmpty(vm.status)) {
            return;
        }

        if (vm.status.equals(getResources().getString(R.string.random_deebot_state_standby)) ||
                vm.status.equals(getResources().getString(R.string.dg726_state_pause)) ||
                vm.status.equals(getResources().getString(R.string.random_deebot_state_error))) {
            // Starts the standby animation only once, when the view is neither visible nor
            // activated; any other status hides it and ends the animation.
            if (mStandbyview.getVisibility() != View.VISIBLE && !(mStandbyview.isActivated())) {
                mStandbyview.setVisibility(View.VISIBLE);
                mStandbyview.doAnimation();
            }
        } else {
            mStandbyview.setVisibility(View.INVISIBLE);
            mStandbyview.endAnimation();
        }
    }

    private void showAnim(View view, ButtonStatus buttonStatus) {
        if (view == null || !(view instanceof RandomModeLayout)) {
            return;
        }
        // For auto, suiJi_guiHua chooses the overlay: 0 uses autoview_suiJi, while 1 or 1000 use
        // mAutoView, and switching stops and hides the other. Any other value leaves both
        // untouched.
        if (view == mAuto) {
            if (buttonStatus.status == ButtonStatus.STATUS.RESPONSE) {
                if (suiJi_guiHua == 0) {//随机清扫
                    if (autoview_suiJi.getVisibility() != View.VISIBLE && !(autoview_suiJi.isActivated())) {
                        mAutoView.stopAnimation();
                        mAutoView.setVisibility(View.INVISIBLE);
                        autoview_suiJi.setVisibility(View.VISIBLE);
                        autoview_suiJi.doAnimation();
                    }
                } else if (suiJi_guiHua == 1 || suiJi_guiHua == 1000) {//规划清扫
                    if (mAutoView.getVisibility() != View.VISIBLE && !(mAutoView.isActivated())) {
                        autoview_suiJi.stopAnimation();
                        autoview_suiJi.setVisibility(View.INVISIBLE);
                        mAutoView.setVisibility(View.VISIBLE);
                        mAutoView.doAnimation();
                    }
                }
            } else {
                // When auto leaves RESPONSE, only the overlay matching the current suiJi_guiHua is
                // stopped, and only if it is visible.
                if (suiJi_guiHua == 0) {
                    if (autoview_suiJi.getVisibility() == View.VISIBLE) {
                        autoview_suiJi.stopAnimation();
                        autoview_suiJi.setVisibility(View.INVISIBLE);
                    }
                } else if (suiJi_guiHua == 1 || suiJi_guiHua == 1000) {
                    if (mAutoView.getVisibility() == View.VISIBLE) {
                        mAutoView.stopAnimation();
                        mAutoView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else if (view == mSpot) {//定点
            if (buttonStatus.status == ButtonStatus.STATUS.RESPONSE) {
                if (mSpotView.getVisibility() != View.VISIBLE && !(mSpotView.isActivated())) {
                    mSpotView.setVisibility(View.VISIBLE);
                    mSpotView.doAnimation();
                }
            } else {
                if (mSpotView.getVisibility() == View.VISIBLE) {
                    mSpotView.stopAnimation();
                    mSpotView.setVisibility(View.INVISIBLE);
                }
            }
        } else if (view == mBorder) {//圈边
            if (buttonStatus.status == ButtonStatus.STATUS.RESPONSE) {
                if (mBorderView.getVisibility() != View.VISIBLE && !(mBorderView.isActivated())) {
                    mBorderView.setVisibility(View.VISIBLE);
                    mBorderView.doAnimation();
                }
            } else {
                if (mBorderView.getVisibility() == View.VISIBLE) {
                    mBorderView.stopAnimation();
                    mBorderView.setVisibility(View.INVISIBLE);
                }
            }
        } else if (view == mGoCharge) {//回充
            // Unlike the other modes, the charge overlay is stopped and hidden whenever the status
            // is not RESPONSE, without a visibility check.
            if (buttonStatus.status == ButtonStatus.STATUS.RESPONSE) {
                if (mGoingView.getVisibility() != View.VISIBLE && !(mGoingView.isActivated())) {
                    mGoingView.setVisibility(View.VISIBLE);
                    mGoingView.doAnimation();
                }
            } else {
                mGoingView.stopAnimation();
                mGoingView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Stops all six overlays and hides them; onDestroy calls it only when a device was resolved.
     */
    private void endAnim() {
        mAutoView.stopAnimation();
        mBorderView.stopAnimation();
        mSpotView.stopAnimation();
        mGoingView.stopAnimation();
        mStandbyview.stopAnimation();
        autoview_suiJi.stopAnimation();
        mAutoView.setVisibility(View.INVISIBLE);
        mBorderView.setVisibility(View.INVISIBLE);
        mSpotView.setVisibility(View.INVISIBLE);
        mGoingView.setVisibility(View.INVISIBLE);
        mStandbyview.setVisibility(View.INVISIBLE);
        autoview_suiJi.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds up to three pages: water levels when the device supports the low-level command,
     * cleaning modes in every case, and strength when it supports STANDARD. Each button is bound
     * and wired only if its own command is supported.
     */
    public void initBottomTab() {
        ViewPager pager = (ViewPager) findViewById(R.id.vPager);
        checkedLL = (LinearLayout) this.findViewById(R.id.checkedLL);
        List<View> mListViews = new ArrayList<>();

        // The inner check repeats this outer one, so the low-level button is bound whenever the
        // page exists.
        if (mDevice.contains(Command.XIAOSHUILIANG)) {//第一页:水量
            View view = LayoutInflater.from(this).inflate(R.layout.dg726_view_controller_tab3, null);
            mListViews.add(view);
            if (mDevice.contains(Command.XIAOSHUILIANG)) {
                tv_xiaoShuiLiang = (TextView) view.findViewById(R.id.tv_xiaoShuiLiang);
                tv_xiaoShuiLiang.setOnClickListener(shuiLiangListener);
            }
            if (mDevice.contains(Command.ZHONGSHUILIANG)) {
                tv_zhongShuiLiang = (TextView) view.findViewById(R.id.tv_zhongShuiLiang);
                tv_zhongShuiLiang.setOnClickListener(shuiLiangListener);
            }
            if (mDevice.contains(Command.DASHUILIANG)) {
                tv_daShuiLiang = (TextView) view.findViewById(R.id.tv_daShuiLiang);
                tv_daShuiLiang.setOnClickListener(shuiLiangListener);
            }
        }

        // The modes page is added every time; unsupported buttons stay at their layout default
        // visibility and are never wired.
        View view = LayoutInflater.from(this).inflate(R.layout.dg726_view_controller_tab1, null);// 第二页:清扫模式
        mListViews.add(view);
        if (mDevice.contains(Command.AUTO)) {      //自动
            mAuto = (RandomModeLayout) view.findViewById(R.id.auto);
            mAuto.setVisibility(View.VISIBLE);
            mAuto.setOnClickListener(mCleanButtonListener);
        }
        if (mDevice.contains(Command.BORDER)) {    //圈边
            mBorder = (RandomModeLayout) view.findViewById(R.id.border);
            mBorder.setVisibility(View.VISIBLE);
            mBorder.setOnClickListener(mCleanButtonListener);
        }

        if (mDevice.contains(Command.SINGLEROOM)) {  //单房间模式
            mSingleRoom = (RandomModeLayout) view.findViewById(R.id.singleroom);
            mSingleRoom.setVisibility(View.VISIBLE);
            mSingleRoom.setOnClickListener(mCleanButtonListener);
        }
        if (mDevice.contains(Command.FIXED)) {  //定点
            mSpot = (RandomModeLayout) view.findViewById(R.id.fixed);
            mSpot.setVisibility(View.VISIBLE);
            mSpot.setOnClickListener(mCleanButtonListener);
        }
        if (mDevice.contains(Command.CHARGE)) {  //回充
            mGoCharge = (RandomModeLayout) view.findViewById(R.id.charge);
            mGoCharge.setVisibility(View.VISIBLE);
            mGoCharge.setOnClickListener(mCleanButtonListener);
        }
        // Without the strength page the indicator row is hidden, even if the water page was added.
        if (mDevice.contains(Command.STANDARD)) { //标动力模式、强 模式
            View view2 = LayoutInflater.from(this).inflate(R.layout.random_deebot_view_controller_tab2, null);
            mListViews.add(view2);
            if (mDevice.contains(Command.STANDARD)) { //标准
                mStandard = (TextView) view2.findViewById(R.id.standard);
                mStandard.setVisibility(View.VISIBLE);
                mStandard.setOnClickListener(mStrengthButtonListener);
            }
            if (mDevice.contains(Command.STRONG)) { //强
                mStrong = (TextView) view2.findViewById(R.id.strong);
                mStrong.setVisibility(View.VISIBLE);
                mStrong.setOnClickListener(mStrengthButtonListener);
            }
        } else {
            checkedLL.setVisibility(View.GONE);
        }
        pager.setOnPageChangeListener(mBottomButtonPageChangeListener);
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(mListViews);
        pager.setAdapter(mPagerAdapter);
        // Index 1 is the modes page only when the water page came first; without it, index 1 is
        // the strength page.
        pager.setCurrentItem(1);
    }

    private ViewPager.OnPageChangeListener mBottomButtonPageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageSelected(int position) {
            LogUtil.i(TAG, "=== onPageSelected:" + position);
            // Checks the RadioButton whose child index equals the page position, so the children
            // of checkedLL must follow the page order; non-RadioButton children are skipped but
            // still count toward the index.
            for (int i = 0; i < checkedLL.getChildCount(); i++) {
                if (checkedLL.getChildAt(i) instanceof RadioButton) {
                    ((RadioButton) checkedLL.getChildAt(i)).setChecked(i == position);
                }
            }
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Empty titles are ignored, leaving the previous title in place.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            TextView tv = ((TextView) findViewById(R.id.titleContent));
            tv.setText(title);
        }
    }

    @Override
    public void refreshUI() {
        // mVM is created lazily from the device type's class on the first refresh.
        if (mVM == null) {
            mVM = new CommonControllerVM(mDevice.getmDeviceType().getCls());
        }

        // The new model is built from the module; the old one stays in mVM until the end, so each
        // section below can compare against it.
        CommonControllerVM vm = mVM.genenrateVM(this, mDevice.getmDeviceModule());
        LogUtil.i(TAG, "=== refreshUI" + vm.toString());

        if (!mCurrentStatue.getText().toString().equals(vm.status)) {
            mCurrentStatue.setText(vm.status);
        }

        showBattery(vm.battery, vm.isCharging);

        startChargingAnim(vm.isCharging, vm.isChargingAnimating);
        mHintAppointment.setVisibility(vm.hasAppointment ? View.VISIBLE : View.GONE);
        mHintDisturb.setVisibility(vm.isBlockTimeOn ? View.VISIBLE : View.GONE);

        // Warning views change only when the text differs from the previous model, so a repeated
        // identical warning keeps its current visibility and clickability.
        if (!mVM.warnText.equals(vm.warnText)) {
            if (TextUtils.isEmpty(vm.warnText)) {
                mWarnTip.setVisibility(View.GONE);
                LogUtil.e(TAG, "=== mWarnTip GONE");
            } else {
                mWarnTip.setText(vm.warnText);
                mWarnTip.setVisibility(View.VISIBLE);
                mWarnTip.setClickable(vm.isWarnClickable);
                LogUtil.e(TAG, "=== mWarnTip VISIBLE");
            }
        }

        if (vm.isControllerClickable) {
            ibControllerSmall.setAlpha(1f);
        } else {
            ibControllerSmall.setAlpha(0.5f);
        }
        ibControllerSmall.setClickable(vm.isControllerClickable);

        // Each mode button is updated only when the new model carries a status for it.
        if (vm.autoStatus.status != null) {
            setButtonStatus(mAuto, mVM.autoStatus, vm.autoStatus);
            showAnim(mAuto, vm.autoStatus);
        }

        if (vm.borderStatus.status != null) {
            setButtonStatus(mBorder, mVM.borderStatus, vm.borderStatus);
            showAnim(mBorder, vm.borderStatus);
        }

        if (vm.spotStatus.status != null) {
            setButtonStatus(mSpot, mVM.spotStatus, vm.spotStatus);
            showAnim(mSpot, vm.spotStatus);
        }

        if (vm.goChargeStatus.status != null) {
            setButtonStatus(mGoCharge, mVM.goChargeStatus, vm.goChargeStatus);
            showAnim(mGoCharge, vm.goChargeStatus);
        }

        showStandByView(vm);

        // The strength TextViews take setButtonStatus's plain-view path, so enable and alpha
        // follow the model as well.
        setButtonStatus(mStrong, mVM.strong, vm.strong);
        setButtonStatus(mStandard, mVM.standard, vm.standard);
        // Devices of class "159" skip the water-level icons entirely.
        if (mDevice.getmDeviceInfo().getPrivateData().getDeviceClass().equals("159")) {
            Log.i(TAG, "CCCC---->是601机器");
        } else {
            // A level is highlighted only with a water box present and an active cleaning type.
            // For example, level 2 lights the middle icon and dims the other two, while a level
            // outside 1 to 3 leaves the icons unchanged.
            if (is_shuiXiang && mDevice.getmDeviceModule().getmCleanState() != null && mDevice.getmDeviceModule().getmCleanState().type != null &&
                    (mDevice.getmDeviceModule().getmCleanState().type == CleanType.AUTO || mDevice.getmDeviceModule().getmCleanState().type == CleanType.SPOT ||
                            mDevice.getmDeviceModule().getmCleanState().type == CleanType.BORDER || mDevice.getmDeviceModule().getmCleanState().type == CleanType.SINGLE_ROOM ||
                            mDevice.getmDeviceModule().getmCleanState().type == CleanType.SPOT_AREA)) {
                if (mDevice.getmDeviceModule().getmWalterBoxLevel() == 1) {
                    tv_xiaoShuiLiang.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.dg726_di_1), null, null);
                    tv_zhongShuiLiang.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.dg726_zhong_0), null, null);
                    tv_daShuiLiang.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.dg726_da_0), null, null);
                } else if (mDevice.getmDeviceModule().getmWalterBoxLevel() == 2) {
                    tv_xiaoShuiLiang.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.dg726_di_0), null, null);
                    tv_zhongShuiLiang.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.dg726_zhong_1), null, null);
                    tv_daShuiLiang.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.dg726_da_0), null, null);
                } else if (mDevice.getmDeviceModule().getmWalterBoxLevel() == 3) {
                    tv_xiaoShuiLiang.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.dg726_di_0), null, null);
                    tv_zhongShuiLiang.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.dg726_zhong_0), null, null);
                    tv_daShuiLiang.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.dg726_da_1), null, null);
                }
            } else {
                tv_xiaoShuiLiang.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.dg726_di_0), null, null);
                tv_zhongShuiLiang.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.dg726_zhong_0), null, null);
                tv_daShuiLiang.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.dg726_da_0), null, null);
            }
        }

        // Stored last so the next refresh diffs against this model.
        mVM = vm;
    }

    /**
     * For mAuto, PAUSE also marks the button selected, which is what lets mCleanButtonListener
     * spot a paused auto. Other mode layouts are selected only in RESPONSE, and every layout then
     * receives updateStatus. Plain views get enable state, 0.5 alpha when disabled, and selection
     * in RESPONSE only.
     */
    @TargetApi(16)
    public void setButtonStatus(View view, ButtonStatus oldStatus, ButtonStatus status) {
        if (view == null) {
            return;
        }
        if (view instanceof RandomModeLayout) {
            if (view == mAuto) {
                if (status.status == ButtonStatus.STATUS.NORMAL) {
                    view.setSelected(false);
                } else if (status.status == ButtonStatus.STATUS.RESPONSE) {
                    view.setSelected(true);
                } else if (status.status == ButtonStatus.STATUS.PAUSE) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            } else {
                if (status.status == ButtonStatus.STATUS.NORMAL) {
                    view.setSelected(false);
                } else if (status.status == ButtonStatus.STATUS.RESPONSE) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            }
            ((RandomModeLayout) view).updateStatus(status.status);
        } else {
            view.setEnabled(status.enable);
            view.setAlpha(status.enable ? 1 : 0.5f);
            if (status.status == ButtonStatus.STATUS.NORMAL) {
                view.setSelected(false);
            } else if (status.status == ButtonStatus.STATUS.RESPONSE) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    /**
     * One-shot flag: the notice dialog opens at most once per instance, and confirming it tears
     * the device down and finishes the screen.
     */
    private boolean showOccupy = false;

    @Override
    public void onNoticeTip(String msg) {
        LogUtil.i(TAG, "=== onNoticeTip");
        if (!showOccupy) {
            showOccupy = true;
            showDialogMsg("", msg, getString(R.string.determine), null, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    destroyDevice();
                    finish();
                }
            }, null);
        }
    }

    /**
     * One-shot flag like showOccupy, but confirming only finishes and leaves the device
     * registered.
     */
    private boolean showOffline = false;

    @Override
    public void onOffline() {
        LogUtil.i(TAG, "=== onNoticeTip");
        if (!showOffline) {
            showOffline = true;
            showDialogMsg(getString(R.string.random_deebot_device_offline_title), getString(R.string.random_deebot_device_offline_hint), getString(R.string.random_deebot_btn_known), null,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    }, null);
        }
    }

    /**
     * 是否有水箱
     *
     * @param isHasAcc ("1":有水箱; "0"):无水箱
     */
    @Override
    public void onWaterBoxInfo(String isHasAcc) {
        // "1" maps to WATER_BOX and "0" to CLEAN; other numbers leave the new CleanMode at its
        // default status. The first-water-box tip fires only on a change into WATER_BOX, for
        // example CLEAN followed by "1", so a repeated "1" shows nothing.
        is_shuiXiang = "1".equals(isHasAcc);
        Integer mode =  Integer.valueOf(isHasAcc);
        com.elnolor.ecosphere.dg726.helper.CleanMode mCleanMode = new com.elnolor.ecosphere.dg726.helper.CleanMode();
        if (mode == 1) {
            mCleanMode.status = com.elnolor.ecosphere.dg726.helper.CleanMode.STATUS.WATER_BOX;
        } else if (mode == 0) {
            mCleanMode.status = com.elnolor.ecosphere.dg726.helper.CleanMode.STATUS.CLEAN;
        }
        boolean changed = mCleanMode.status != mDevice.getmDeviceModule().getmCleanMode().status;
        mDevice.getmDeviceModule().setmCleanMode(mCleanMode);
        if (changed && mCleanMode.status == com.elnolor.ecosphere.dg726.helper.CleanMode.STATUS.WATER_BOX) {
            firstPutWaterBox();
        }
        refreshUI();
    }

    /**
     * 弹出消耗品更换警告
     *
     * @param dueConsumables
     * @param timeConsumables
     */
    @Override
    public void updateErrorTip(ArrayList<DeviceErr> devErrs, ArrayList<ComponentType> dueConsumables, ArrayList<ComponentType> timeConsumables) {
        // If an earlier tip is still open and the first reported error is NO_ERROR, the tip is
        // dismissed and nothing else is shown.
        if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            if (devErrs != null && devErrs.size() > 0) {
                if (devErrs.get(0) == DeviceErr.NO_ERROR) {
                    dialog.getDialog().dismiss();
                    refreshUI();
                    return;
                }
            }
        }

        ComponentType componentType = null;
        String tip = "";
        String errTip = "";
        boolean showDialog = true;
        // Due consumables take priority over timed ones, and only the first entry of the list is
        // used; the second argument to needShowConsumablesDialog is 2 for due and 1 for timed.
        if (dueConsumables != null && dueConsumables.size() > 0) {
            componentType = dueConsumables.get(0);
            tip = Consumables_dg726Activity.initConsumeDueString(this, componentType);
            showDialog = mDevice.needShowConsumablesDialog(componentType, 2);
        } else if (timeConsumables != null && timeConsumables.size() > 0) {
            componentType = timeConsumables.get(0);
            tip = Consumables_dg726Activity.initConsumeTimeoutString(this, componentType);
            showDialog = mDevice.needShowConsumablesDialog(componentType, 1);
        }

        // A shown consumables tip ends the call, so device errors in the same report wait for a
        // later update.
        if (componentType != null && showDialog) {
            if (dialog != null && dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                dialog.getDialog().dismiss();
            }

            final ComponentType finalComponentType = componentType;
            // The check button opens the consumables page at that component and swallows any
            // exception; the ignore button asks the device to fetch its errors again.
            dialog = showDialogMsg("", tip, getString(R.string.random_deebot_btn_check), getString(R.string.random_deebot_btn_ignore), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Controller_dg726Activity.this, Consumables_dg726Activity.class);
                        intent.putExtra("page", finalComponentType.getValue());
                        intent.putExtra("jid", ((Device) Controller_dg726Activity.this.getIntent().getSerializableExtra("data")).getPrivateData().getJid());
                        Controller_dg726Activity.this.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDevice.getError();
                }
            });

            refreshUI();
            return;
        }
        String errTitle = getString(R.string.random_deebot_state_error);
        if (devErrs != null && devErrs.size() > 0) {
            // errTip is still empty here, so the text comes from DeviceErrUtil for the first error
            // and the device type class.
            errTip = TextUtils.isEmpty(errTip) ? DeviceErrUtil.getErrorTitleString(devErrs.get(0), mDevice.getmDeviceType().getCls()) : errTip;
            // A HOST_HANG error gets an empty title; every other error uses the generic error
            // title.
            errTitle = devErrs.get(0) == DeviceErr.HOST_HANG ? "" : errTitle;
            if (!TextUtils.isEmpty(errTip)) {
                if (dialog != null && dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    dialog.getDialog().dismiss();
                }

                // Replaces any open tip; check opens the warning screen for this jid, and ignore
                // asks the device to fetch its errors again.
                dialog = showDialogMsg(errTitle, errTip, getString(R.string.random_deebot_btn_check), getString(R.string.random_deebot_btn_ignore), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent i = new Intent(Controller_dg726Activity.this, Warning_dg726Activity.class);
                            i.putExtra("jid", ((Device) Controller_dg726Activity.this.getIntent().getSerializableExtra("data")).getPrivateData().getJid());
                            Controller_dg726Activity.this.startActivity(i);
                        } catch (Exception e) {

                        }
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDevice.getError();
                    }
                });
            }
        }
        // Refreshes even when no dialog was shown, so the screen still reflects the latest module
        // state.
        refreshUI();
    }

    /**
     * Converts dp to pixels, rounding by adding 0.5 before truncation; for example, 17 dp at
     * density 2.0 gives 34.5, then 34 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void showBattery(String battery, boolean isCharge) {
        Log.i(TAG, "电量---->" + battery);
        // Empty text and the "- -" placeholder leave the battery views unchanged; Integer.valueOf
        // strips leading zeros, turning "050" into "50".
        if (!TextUtils.isEmpty(battery) && !battery.equals("- -")) {
            battery = String.valueOf(Integer.valueOf(battery));
            // 设置电池电量显示
            int width = dip2px(this, 34 * Integer.parseInt(battery) / 100);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) deebot_battery_statues.getLayoutParams();
            params.width = width;
            deebot_battery_statues.setLayoutParams(params);//重新设置TextView的宽度，达到动态效果
            int ba = Integer.parseInt(battery);
            Log.i(TAG, "ba---->" + ba);
            // Both branches behave the same, so charging does not change which battery view shows.
            if (isCharge) {
                if (ba < LOW_BATTERY) {
                    deebot_battery_statues.setVisibility(View.GONE);
                    deebot_low_battery.setVisibility(View.VISIBLE);
                } else {
                    deebot_battery_statues.setVisibility(View.VISIBLE);
                    deebot_low_battery.setVisibility(View.GONE);
                }
            } else {
                if (ba < LOW_BATTERY) {
                    deebot_battery_statues.setVisibility(View.GONE);
                    deebot_low_battery.setVisibility(View.VISIBLE);
                } else {
                    deebot_battery_statues.setVisibility(View.VISIBLE);
                    deebot_low_battery.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Per-user preference key for the first-entry guide; the next field holds its stored value.
     */
    private String first_enter_guide;
    private String isFirstEnterGuide;
    private static final String DIALOG_GUIDE_FIRSTIN_ONE = "dialog_guide_firstin_one";
    private static final String DIALOG_GUIDE_FIRSTIN_NEXT = "dialog_guide_firstin_next";
    /**
     * Guide titles, loaded in firstInGuide before the dialog opens and indexed by page in the
     * second guide step.
     */
    private List<String> guildeTitleList;

    /**
     * The first step offers two buttons: sure dismisses and records the guide as seen, and detail
     * does the same, then opens the paged second step. The dialog is shown only when it is not
     * already showing and the screen is not finishing.
     */
    private void showFirstEnterGuide(String flag, int layoutId) {
        View view = LayoutInflater.from(mActivity).inflate(layoutId, null, true);
        final MyDialog dialog = getCustomDialog(view, true, true);
        if (DIALOG_GUIDE_FIRSTIN_ONE.equals(flag)) {
            view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.getDialog().isShowing() && !mActivity.isFinishing()) {
                        dialog.getDialog().dismiss();
                    }
                    // The guide is recorded as seen even if the dialog was already gone, so this
                    // button cannot bring it back.
                    firstEnter();
                }
            });
            view.findViewById(R.id.detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.getDialog().isShowing() && !mActivity.isFinishing()) {
                        dialog.getDialog().dismiss();
                        // Records the guide as seen before chaining, so leaving the second step
                        // early does not repeat the guide.
                        firstEnter();
                        showFirstEnterGuide(DIALOG_GUIDE_FIRSTIN_NEXT, R.layout.dialog_dg726_firstenter_next);
                    }
                }
            });
        } else if (DIALOG_GUIDE_FIRSTIN_NEXT.equals(flag)) {
            showDN720GuideNext(view, dialog);
        }
        if (dialog != null && !dialog.getDialog().isShowing() && !mActivity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Pages four fixed images with an indicator of the same length. The title index is position %
     * 4, which equals the position for these four pages and needs at least four titles in
     * guildeTitleList. Cancel only dismisses.
     */
    private void showDN720GuideNext(View view, final MyDialog dialog) {

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager_guide);
        final ViewPagerIndicator indicator = (ViewPagerIndicator) view.findViewById(R.id.indicator);

        final TextView txtGuideTitle = (TextView) view.findViewById(R.id.txt_guide_title);
        TextView txtGuideNotice = (TextView) view.findViewById(R.id.txt_guide_notice);

        List<Integer> imageList = new ArrayList<>();
        imageList.add(R.drawable.robot_dn720_firstin_guide1);
        imageList.add(R.drawable.robot_dn720_firstin_guide2);
        imageList.add(R.drawable.robot_dn720_firstin_guide3);
        imageList.add(R.drawable.robot_dn720_firstin_guide4_dg726);
        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(mActivity, imageList);

        viewPager.setAdapter(pagerAdapter);
        indicator.setLength(imageList.size());
        txtGuideTitle.setText(guildeTitleList.get(0));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.i(TAG, "DG726 ===> position=" + position);
                indicator.setSelected(position);
                txtGuideTitle.setText(guildeTitleList.get(position % 4));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ImageView imageCancel = (ImageView) view.findViewById(R.id.image_cancel);
        imageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.getDialog().isShowing() && !mActivity.isFinishing()) {
                    dialog.getDialog().dismiss();
                }
            }
        });
    }

    /**
     * Builds a MyDialog around the given view with the requested back-key and outside-touch
     * cancellation.
     */
    public MyDialog getCustomDialog(View view, boolean cancelable, boolean outsideClick) {
        MyDialog dialog = new MyDialog(this);
        dialog.builderDialog(view, true).setCancelable(cancelable).setCanceledOnTouchOutside(outsideClick);
        return dialog;
    }

    /**
     * Persists "true" under the guide key, so firstInGuide skips the guide on later visits by the
     * same user.
     */
    private void firstEnter() {
        isFirstEnterGuide = "true";
        DN720SPHelper.saveString(first_enter_guide, isFirstEnterGuide);
    }

    /**
     * The titles must be loaded before the guide opens, because its second step reads them.
     */
    private void firstInGuide() {
        if (isFirstEnterGuide.equals("")) {
            guildeTitleList = Arrays.asList(getResources().getStringArray(R.array.dg726_guide_first_enter_second_titles));
            showFirstEnterGuide(DIALOG_GUIDE_FIRSTIN_ONE, R.layout.dialog_dg726_firstenter_one);
        }
    }

    private String first_put_waterbox;
    private String isFirstPutWaterBox;

    /**
     * On the first insertion a dialog is shown and "true" is persisted; later insertions only show
     * a short toast. Any other stored value shows nothing.
     */
    private void firstPutWaterBox() {
        if (isFirstPutWaterBox.equals("")) {
            showDialogMsg(null, getString(R.string.dg726_first_water_box_tip), getString(R.string.dg726_zhiDaoLe), null, null, null);
            isFirstPutWaterBox = "true";
            DN720SPHelper.saveString(first_put_waterbox, isFirstPutWaterBox);
        } else if (isFirstPutWaterBox.equals("true")) {
            Toast.makeText(this, getString(R.string.dg726_water_box_tip), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the direction with the shared handler and refreshes, then overwrites the status text
     * with the manual-control label. This must come after refreshUI, which would otherwise reset
     * it to the model status.
     */
    public void onControllerDown(ControllerType mControllerType) {
        this.mControllerType = mControllerType;
        switch (mControllerType) {
            case TOP:
                mDevice.performTop(this, handler);
                break;
            case BOTTOM:
                mDevice.performBottom(this, handler);

                break;
            case RIGHT:
                mDevice.performRight(this, handler);

                break;
            case LEFT:
                mDevice.performLeft(this, handler);
                break;
            default:
                break;
        }
        refreshUI();
        mCurrentStatue.setText(getString(R.string.random_deebot_state_control));
    }

    /**
     * Stops movement with performStop(false); the refresh then restores the status text from the
     * model.
     */
    public void onControllerUp() {
        mDevice.performStop(this, handler, false);
        refreshUI();
    }

    /**
     * Adds the fragment into R.id.frag on first use and later only shows it;
     * commitAllowingStateLoss lets the commit run even after the state has been saved.
     */
    public void showController() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (!controllerFragment.isAdded()) {
            ft.add(R.id.frag, controllerFragment);
        } else {
            ft.show(controllerFragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Acts only when the fragment is not already hidden, and restores the small controller button
     * alongside.
     */
    public void hideController() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        if (!controllerFragment.isHidden()) {
            ft.hide(controllerFragment);
            ft.commitAllowingStateLoss();
            ibControllerSmall.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Layout passed to setContentView in onCreate.
     */
    public int getLayoutID() {
        return R.layout.dg726_activity_controller;
    }
}
