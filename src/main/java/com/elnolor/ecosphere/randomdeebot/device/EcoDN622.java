/*
 * Wraps one DN622 robot for the app's controller screen and keeps the shared device module in step
 * with what the robot reports. The constructor builds the IOT device info from the account JID,
 * creates the DN622 robot and attaches mListener. From then on the robot's callbacks write
 * battery, charge, clean, lifespan, schedule and error state into getmDeviceModule() and ask
 * mControllerView, when one is attached, to redraw. The perform methods run the other way:
 * movement commands post self-repeating runnables on the caller's Handler, and cleaning commands
 * check the charge state and battery recorded by those callbacks before handing off to mAction.
 */
package com.elnolor.ecosphere.randomdeebot.device;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.netconfig.NetConfigDeviceInfo;
import com.elnolor.ecosphere.randomdeebot.DeviceErrUtil;
import com.elnolor.ecosphere.randomdeebot.helper.ActionCommon;
import com.elnolor.ecosphere.randomdeebot.helper.Command;
import com.elnolor.ecosphere.randomdeebot.helper.CommonRespListener;
import com.elnolor.ecosphere.randomdeebot.helper.DeviceDataChangedListener;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.ChargeGoingReason;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanStartReason;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.ComponentLifespan;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DN622;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.lib_iot_client.robot.EcoRobotListener;
import com.elnolor.lib_iot_client.robot.EventType;
import com.elnolor.lib_iot_client.robot.PowerOffReason;
import com.elnolor.lib_iot_client.robot.Schedule;
import com.elnolor.lib_iot_client.robot.Slim;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Device adapter for DN622; inherited fields such as mRobot, mAction, mDeviceModule,
 * mControllerView and runnable carry the state shared between the listener and the command
 * methods.
 */
public class EcoDN622 extends CommonDevice {

    private String TAG = "EcoDN622";

    private Context mContext;

    /**
     * Text of the last down-sensor warning dialog; set by the delayed dialog task in onErr and
     * cleared when either dialog button fires, so an empty value means no warning is pending.
     */
    public String donwSensorWarnHint = "";

    /**
     * Field initializers run before this body, so mListener already exists when it is passed to
     * setListener. The serial is the part of the JID before '@': "abc@realm/res" gives "abc", and
     * a JID with no '@' yields the whole string.
     */
    public EcoDN622(Context context, Device device) {
        this.mContext = context;
        this.mDeviceInfo = device;
        mJID = device.getPrivateData().getJid();
        String[] array = mJID.split("@");

        IOTDeviceInfo iotDeviceInfo = new IOTDeviceInfo();
        iotDeviceInfo.iotDeviceType = IOTDeviceType.ECO_DEVICE_DN622;
        iotDeviceInfo.sn = array[0];
        iotDeviceInfo.nickName = device.getPrivateData().getNickName();

        mDeviceType = iotDeviceInfo.iotDeviceType;
        IOTClient iotclient = IOTClient.getInstance(context);
        mRobot = new DN622(iotclient, iotDeviceInfo, context);
        initListener();
        mRobot.setListener(mListener);
        initOthers();
    }

    /**
     * Callers get the robot only when it implements Slim and must handle the null returned
     * otherwise.
     */
    public Slim getIOTlimClient() {
        if (mRobot instanceof Slim) {
            return (Slim) mRobot;
        }
        return null;
    }

    @Override
    public void destroy() {
        mRobot.Destroy();
    }

    @Override
    public void initListener() {
    }

    /**
     * Sets the five bottom buttons in display order and the three components whose lifespans are
     * tracked as consumables.
     */
    public void initOthers() {
        mBottomButtonConfig = new Command[]{Command.AUTO, Command.BORDER,
                Command.FIXED, Command.SINGLEROOM, Command.CHARGE};
        mConsumable = new ComponentType[]{ComponentType.SIDEBRUSH, ComponentType.BRUSH, ComponentType.DUSTCASEHEAP};
    }

    /**
     * Single listener for the robot; every callback writes into the device module first and only
     * then redraws, so the view always reads the updated state.
     */
    protected EcoRobotListener mListener = new DeviceDataChangedListener() {
        // True from the moment a down-sensor error is seen until its delayed dialog runs about
        // 2000 ms later; while set, further down-sensor reports do not schedule another dialog and
        // error lists containing NO_ERROR are ignored.
        private boolean isInLoop = false;

        @Override
        public void offLine() {
            LogUtil.i(TAG,"=== offLine");
            if (mControllerView != null) {
                mControllerView.onOffline();
            }
        }

        @Override
        public void onBatteryInfo(String battery) {
            LogUtil.i(TAG, "=== EcoRobotListener onBatteryInfo=" + battery);
            // Stored as the raw string the robot sent; the battery gates below read it back
            // through getBattery().
            getmDeviceModule().mBattery = battery;
            if (mControllerView != null) {
                mControllerView.refreshUI();
            }
        }

        @Override
        public void onPowerOff(String iotCmd, PowerOffReason powerOffReason) {
            LogUtil.i(TAG, "=== onPowerOff=" + iotCmd);
            Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_battery_empty), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onChargeState(ChargeState chargeState, ChargeGoingReason chargeGoingReason) {
            LogUtil.i(TAG, "=== EcoRobotListener onChargeState=" + chargeState + " chargeGoingReason=" + chargeGoingReason);
            getmDeviceModule().mChargeState = chargeState;
            // Heading to the dock or charging on it means the robot is not cleaning, so the clean
            // state is replaced with a fresh STOP.
            if (chargeState == ChargeState.GOING || chargeState == ChargeState.SLOT_CHARGING
                    || chargeState == ChargeState.WIRE_CHARGING) {
                getmDeviceModule().setmCleanState(new CleanState());
                getmDeviceModule().getmCleanState().type = CleanType.STOP;
            }
            // Only a low-battery trip home sets the low flag; docking on either charger clears it,
            // so the flag stays true from the trip until charging starts.
            if (chargeState == ChargeState.GOING && chargeGoingReason == ChargeGoingReason.LOW_BATTERY) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT).show();
                getmDeviceModule().setBatterLow(true);
            }
            if (chargeState == ChargeState.WIRE_CHARGING || chargeState == ChargeState.SLOT_CHARGING) {
                getmDeviceModule().setBatterLow(false);
            }
            if (mControllerView != null) {
                mControllerView.refreshUI();
            }
        }

        @Override
        public void onLifeSpan(ComponentLifespan lifespan) {
            LogUtil.i(TAG, "===> GetLifeSpan----->" + lifespan.type + " " + lifespan.left + lifespan.total);
            // Thresholds on the remaining lifespan: 0 or less puts the component in the timed-out
            // set, 1 to 5 in the due set, above 5 in neither. For example left = 3 moves it from
            // timed-out to due. Each branch removes it from the other set so a component is never
            // in both.
            if (lifespan.left <= 0) {
                getmDeviceModule().addConsmable(getmDeviceModule().getmConsumableTimeOut(), lifespan.type);
                getmDeviceModule().getmConsumableDue().remove(lifespan.type);
            } else if (lifespan.left <= 5) {
                getmDeviceModule().addConsmable(getmDeviceModule().getmConsumableDue(), lifespan.type);
                getmDeviceModule().getmConsumableTimeOut().remove(lifespan.type);
            } else {
                getmDeviceModule().getmConsumableTimeOut().remove(lifespan.type);
                getmDeviceModule().getmConsumableDue().remove(lifespan.type);
            }
            if (mControllerView != null) {
                // A null error list is passed so only the consumable tips are refreshed, leaving
                // any device-error tip to onErr.
                mControllerView.updateErrorTip(null, getmDeviceModule().getmConsumableDue(), getmDeviceModule().getmConsumableTimeOut());
            }
        }


        @Override
        public void onCleanReport(CleanState state) {
            if (state == null) {
                return;
            }
            // While the robot is heading to the dock, clean reports are dropped so they cannot
            // overwrite the STOP state set in onChargeState.
            if (getmDeviceModule().getmChargeState() == ChargeState.GOING) {
                return;
            }
            LogUtil.i(TAG, "=== EcoRobotListener onCleanReport  = " + state.type + "\t" + state.status + "\t" + state.speed + "\t" + state.areaSize + "\t" + state.startReason);
            getmDeviceModule().mCleanState = state;

            // A STOP report while docked keeps the charging state; any other report means the
            // robot left the charger. Example: WIRE_CHARGING plus a STOP report stays
            // WIRE_CHARGING, WIRE_CHARGING plus an AUTO report becomes IDLE.
            if ((getmDeviceModule().getmChargeState() == ChargeState.SLOT_CHARGING || getmDeviceModule().getmChargeState() == ChargeState.WIRE_CHARGING)
                    && state.type == CleanType.STOP) {
            } else {
                getmDeviceModule().setmChargeState(ChargeState.IDLE);
            }

            if (mControllerView != null) {
                mControllerView.refreshUI();
            }
            if (state.startReason == CleanStartReason.APP_SCHED || state.startReason == CleanStartReason.DEVICE_SCHED) {
                //回调回来的状态为预约状态的，进行提示。
                Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_appointment_start), Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onSched(ArrayList<Schedule> scheduleList) {
            if (scheduleList != null) {
                LogUtil.i(TAG, "===> onSched =" + scheduleList.size());
            } else {
                LogUtil.i(TAG, "=== onSched=" + scheduleList);
            }

            // The module's schedule list is cleared and refilled in place rather than replaced, so
            // any holder of that list sees the new entries; null and empty both mean no
            // appointment.
            if (scheduleList == null || scheduleList.size() == 0) {
                getmDeviceModule().setmHasAppointment(false);
                getmDeviceModule().getmSchedules().clear();
            } else {
                getmDeviceModule().setmHasAppointment(true);
                getmDeviceModule().getmSchedules().clear();
                getmDeviceModule().getmSchedules().addAll(scheduleList);
            }
            if (mControllerView != null) {
                mControllerView.refreshUI();
            }
        }

        @Override
        public void onErr(ArrayList<DeviceErr> errs) {
            // The parent's handling runs first, before any of the stop or dialog logic here.
            super.onErr(errs);
            LogUtil.i(TAG, "=== onErr=" + errs);
            // Any real error stops manual movement at once; a null list is treated as empty so the
            // loops never dereference it.
            for (DeviceErr mDeviceErr : errs != null ? errs : new ArrayList<DeviceErr>()) {
                if (mDeviceErr != DeviceErr.NO_ERROR) {
                    mAction.moveStop(null);
                    break;
                }
            }
            // During the down-sensor wait, a report that contains NO_ERROR returns here so it does
            // not replace the error the pending dialog will store.
            if (isInLoop && errs != null) {
                for (DeviceErr mDeviceErr : errs) {
                    if (mDeviceErr == DeviceErr.NO_ERROR) {
                        return;
                    }
                }
            }

            for (DeviceErr mDeviceErr : errs != null ? errs : new ArrayList<DeviceErr>()) {
                // The first down-sensor error delays its dialog by 2000 ms instead of showing it
                // at once, and the return skips the title building below. The Handler is created
                // without a Looper argument, so it binds to the looper of the thread delivering
                // this callback.
                if (mDeviceErr.equals(DeviceErr.DOWN_SENSOR_ABNORMAL) && !isInLoop) {
                    LogUtil.i(TAG, "=== DOWN_SENSOR_ABNORMAL");
                    isInLoop = true;
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.i(TAG, "=== DOWN_SENSOR_ABNORMAL TimerTask");
                            // Cleared before the dialog so a later down-sensor report can schedule
                            // a new one.
                            isInLoop = false;
                            if (mControllerView != null) {
                                // Same listener for both dialog buttons, so confirming or
                                // dismissing both clear the stored hint.
                                View.OnClickListener click = new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        donwSensorWarnHint = "";
                                    }
                                };

                                // The hint differs by whether the robot is on a charger when the
                                // delay ends, not when the error arrived.
                                if (getmDeviceModule().getmChargeState() == ChargeState.SLOT_CHARGING
                                        || getmDeviceModule().getmChargeState() == ChargeState.WIRE_CHARGING) {
                                    donwSensorWarnHint = mContext.getString(R.string.dn622_xiaShi_dianyuan_err);
                                    mControllerView.showDialogMsg(mContext.getString(R.string.random_deebot_state_error), donwSensorWarnHint, mContext.getString(R.string.determine), null, click, click);
                                } else {
                                    donwSensorWarnHint = mContext.getString(R.string.dn622_xiaShi_caShi_err);
                                    mControllerView.showDialogMsg(mContext.getString(R.string.random_deebot_state_error), donwSensorWarnHint, mContext.getString(R.string.determine), null, click, click);
                                }

                                // Stores the error list captured when the task was scheduled,
                                // after the dialog is shown.
                                getmDeviceModule().setmDeviceError(errs);
                                mControllerView.refreshUI();
                            }
                        }
                    }, 2000);
                    return;
                }
            }

            // Error titles are concatenated only to learn whether any error has a title; a
            // non-empty result forces the clean state to STOP. An empty or null list leaves the
            // stored device error as it was.
            String errString = "";
            if (errs != null && errs.size() > 0) {
                for (DeviceErr deviceError : errs) {
                    errString += DeviceErrUtil.getErrorTitleString(deviceError, getmDeviceType().getCls());
                }
                if (!TextUtils.isEmpty(errString)) {
                    getmDeviceModule().mCleanState = new CleanState();
                    getmDeviceModule().mCleanState.type = CleanType.STOP;
                }
                getmDeviceModule().setmDeviceError(errs);
            }

            if (mControllerView != null) {
                // Shows whatever error list the module holds, which may be one stored by an
                // earlier report.
                mControllerView.updateErrorTip(getmDeviceModule().getmDeviceError(), null, null);
            }
        }

        @Override
        public void onActionError(int type, String order, String errorMsg) {
            LogUtil.i(TAG, "=== onActionError=" + type + " " + order + " " + errorMsg);
            // Only action error type 103 is handled; other types are only logged.
            if (type == 103) {
                if (mControllerView != null) {
                    String mName = "";
                    try {
                        String nickName = getmDeviceInfo().getPrivateData().getNickName();
                        // Falls back to the model's default name when the nickname is empty or the
                        // text "null". The realm is taken from a JID shaped like
                        // "sn@realm/resource", so "abc@realm/res" gives "realm", which selects the
                        // device type and its name resource.
                        if (TextUtils.isEmpty(nickName) || "null".equalsIgnoreCase(nickName)) {
                            String realmAndResource = getmJID().split("@")[1];
                            String realm = realmAndResource.split("/")[0];
                            int deviceNameRes = NetConfigDeviceInfo.getDeviceConfigInfo(IOTDeviceType.getEnumFromRealm(realm).getCls()).deviceName;
                            nickName = mContext.getResources().getString(deviceNameRes);
                        }
                        mName = nickName;
                    } catch (Exception e) {
                    }
                    if (mControllerView != null) {
                        mControllerView.onNoticeTip(mContext.getResources().getString(R.string.random_deebot_occupied, mName));
                    }
                }
            }
        }

        // Marks an event toast as showing; it is cleared from a Timer thread, so it is volatile to
        // make that write visible to the callback thread.
        private volatile Toast toast;

        @Override
        public void onEvent(EventType eventType) {
            LogUtil.i(TAG, "=== EcoRobotListener onEvent=" + eventType);
            // Throttles event toasts: while a toast from an earlier event is marked, new events
            // are only logged.
            if (toast != null) {
                return;
            }
            // Each accepted event starts a one-shot Timer that clears the marker after 10000 ms
            // and then cancels itself, so at most one event toast appears per ten seconds.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    toast = null;
                    timer.cancel();
                }
            };
            timer.schedule(task, 10000);
            // Event types outside these five leave toast null, so nothing is shown and the next
            // event is not blocked.
            if (eventType == EventType.SCHED_START_LOW_BATTERY) {
                toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_appointment_cancel_battery), Toast.LENGTH_SHORT);
                // A schedule skipped for low battery also sets the module's low-battery flag, like
                // a low-battery trip to the dock.
                getmDeviceModule().setBatterLow(true);
            } else if (eventType == EventType.SCHED_START_IN_BLOCK) {
                toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_appointment_cancel), Toast.LENGTH_SHORT);
            } else if (eventType == EventType.SCHED_START_IN_CLEANING) {
                toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_appointment_cancel), Toast.LENGTH_SHORT);
            } else if (eventType == EventType.SCHED_START_IN_ERROR) {
                toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_appointment_cancel_error), Toast.LENGTH_SHORT);
            } else if (eventType == EventType.SCHED_START_IN_IR) {
                toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_appointment_cancel_in_control), Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.show();
            }
        }
    };

    @Override
    public void performBottom(final Context context, final Handler handler) {
        // The low-battery gate may show a go-charge dialog and block the move.
        if (!checkCouldOp(context)) {
            return;
        }
        if (handler == null) {
            return;
        }
        // Only one movement runnable exists at a time: the previous direction's runnable is
        // removed before this one is built, so pressing a new direction replaces the old repeat.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
        // Backward repeats every 2000 ms while the other directions repeat every 3000 ms; the
        // runnable reads the field on each run, so a later change of mControllerDaley alters the
        // next interval.
        mControllerDaley = 2000l;
        runnable = new Runnable() {
            @Override
            public void run() {
                mAction.moveBackward(context);
                // Reposts itself, so the move command is resent until removeCallbacks is called
                // with this runnable.
                handler.postDelayed(this, mControllerDaley);
            }
        };
        handler.post(runnable);
        // Manual driving ends cleaning and leaves the charger, so the clean state becomes STOP and
        // the charge state UNKNOWN until the robot reports again.
        getmDeviceModule().setmCleanState(new CleanState());
        getmDeviceModule().getmCleanState().type = CleanType.STOP;
        mDeviceModule.setmChargeState(ChargeState.UNKNOWN);
    }

    @Override
    public void performTop(final Context context, final Handler handler) {
        if (!checkCouldOp(context)) {
            return;
        }
        if (handler == null) {
            return;
        }
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
        // Forward repeats every 3000 ms; otherwise follows performBottom step for step.
        mControllerDaley = 3000l;
        runnable = new Runnable() {
            @Override
            public void run() {
                mAction.moveForward(context);
                handler.postDelayed(this, mControllerDaley);
            }
        };
        handler.post(runnable);
        getmDeviceModule().setmCleanState(new CleanState());
        getmDeviceModule().getmCleanState().type = CleanType.STOP;
        mDeviceModule.setmChargeState(ChargeState.UNKNOWN);
    }

    @Override
    public void performLeft(final Context context, final Handler handler) {
        if (!checkCouldOp(context)) {
            return;
        }
        if (handler == null) {
            return;
        }
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
        // Same repeat pattern as performTop with a left move.
        mControllerDaley = 3000l;
        runnable = new Runnable() {
            @Override
            public void run() {
                mAction.moveLeft(context);
                handler.postDelayed(this, mControllerDaley);
            }
        };
        handler.post(runnable);
        getmDeviceModule().setmCleanState(new CleanState());
        getmDeviceModule().getmCleanState().type = CleanType.STOP;
        mDeviceModule.setmChargeState(ChargeState.UNKNOWN);
    }

    @Override
    public void performRight(final Context context, final Handler handler) {
        if (!checkCouldOp(context)) {
            return;
        }
        if (handler == null) {
            return;
        }
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
        // Same repeat pattern as performTop with a right move.
        mControllerDaley = 3000l;
        runnable = new Runnable() {
            @Override
            public void run() {
                mAction.moveRight(context);
                handler.postDelayed(this, mControllerDaley);
            }
        };
        handler.post(runnable);
        getmDeviceModule().setmCleanState(new CleanState());
        getmDeviceModule().getmCleanState().type = CleanType.STOP;
        mDeviceModule.setmChargeState(ChargeState.UNKNOWN);
    }

    @Override
    public void performAuto(Context context, boolean onOff, final CommonRespListener commonRespListener) {
        // Three gates run in order before a start is sent. At or below LOW_BATTERY_VALUE: docked
        // shows the charging hint; heading home shows the go-charge hint; otherwise the charge
        // hint. The last two return only when a view is attached, so with no view a low-battery
        // start is still sent.
        if (getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) {
            if (getmDeviceModule().getBattery() <= getmDeviceModule().LOW_BATTERY_VALUE) {
                Toast.makeText(context, context.getString(R.string.random_deebot_charging_hint), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (getmDeviceModule().getBattery() <= getmDeviceModule().LOW_BATTERY_VALUE) {
            if (mControllerView != null && (getmDeviceModule().getmChargeState() == ChargeState.GOING)) {
                Toast.makeText(context, context.getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (getmDeviceModule().getBattery() <= getmDeviceModule().LOW_BATTERY_VALUE) {
            if (mControllerView != null) {
                Toast.makeText(context, context.getString(R.string.random_deebot_charge_hint), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Reached when the battery is above LOW_BATTERY_VALUE, or low with no view and not docked.
        mAction.performAuto(context, onOff, commonRespListener);
    }


    @Override
    public void performBorder(Context context, boolean onOff, final CommonRespListener commonRespListener) {
        // Same gates as performAuto; here the heading-home test is folded into the first
        // condition.
        if (getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) {
            if (getmDeviceModule().getBattery() <= getmDeviceModule().LOW_BATTERY_VALUE) {
                Toast.makeText(context, context.getString(R.string.random_deebot_charging_hint), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (getmDeviceModule().getBattery() <= getmDeviceModule().LOW_BATTERY_VALUE && (getmDeviceModule().getmChargeState() == ChargeState.GOING)) {
            if (mControllerView != null) {
                Toast.makeText(context, context.getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (getmDeviceModule().getBattery() <= getmDeviceModule().LOW_BATTERY_VALUE) {
            if (mControllerView != null) {
                Toast.makeText(context, context.getString(R.string.random_deebot_charge_hint), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        mAction.performBorder(context, onOff, commonRespListener);
    }

    @Override
    public void performSingleRoom(Context context, boolean onOff, CommonRespListener commonRespListener) {
        if (getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) {
            if (getmDeviceModule().getBattery() <= getmDeviceModule().LOW_BATTERY_VALUE) {
                Toast.makeText(context, context.getString(R.string.random_deebot_charging_hint), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (getmDeviceModule().getBattery() <= getmDeviceModule().LOW_BATTERY_VALUE && (getmDeviceModule().getmChargeState() == ChargeState.GOING)) {
            if (mControllerView != null) {
                Toast.makeText(context, context.getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (getmDeviceModule().getBattery() <= getmDeviceModule().LOW_BATTERY_VALUE) {
            if (mControllerView != null) {
                Toast.makeText(context, context.getString(R.string.random_deebot_charge_hint), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        mAction.performSingleRoom(context, onOff, commonRespListener);
    }


    @Override
    public void performSpot(Context context, boolean onOff, CommonRespListener commonRespListener) {
        if (getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) {
            if (getmDeviceModule().getBattery() <= getmDeviceModule().LOW_BATTERY_VALUE) {
                Toast.makeText(context, context.getString(R.string.random_deebot_charging_hint), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (getmDeviceModule().getBattery() <= getmDeviceModule().LOW_BATTERY_VALUE && (getmDeviceModule().getmChargeState() == ChargeState.GOING)) {
            if (mControllerView != null) {
                Toast.makeText(context, context.getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (getmDeviceModule().getBattery() <= getmDeviceModule().LOW_BATTERY_VALUE) {
            if (mControllerView != null) {
                Toast.makeText(context, context.getString(R.string.random_deebot_charge_hint), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        mAction.performSpot(context, onOff, commonRespListener);
    }

    @Override
    public boolean checkCouldOp(final Context context) {
        // Blocks an operation only when the robot is heading home, a non-zero battery value is at
        // or below LOW_BATTERY_VALUE and a view is attached; in every other case it returns true.
        // A battery of 0 skips the dialog.
        if (getmDeviceModule().mChargeState == ChargeState.GOING && getmDeviceModule().getBattery() != 0) {
            if (getmDeviceModule().getBattery() <= getmDeviceModule().LOW_BATTERY_VALUE) {
                if (mControllerView != null) {
                    mControllerView.showDialogMsg("",
                            context
                                    .getString(R.string.random_deebot_confirm_go_charge),
                            context.getResources().getString(
                                    R.string.determine),
                            context.getResources().getString(
                                    R.string.cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirming rebuilds mAction for this device before sending
                                    // go-charge with onOff false, then redraws; cancel does
                                    // nothing and the operation stays blocked.
                                    mAction = ActionCommon.createState(EcoDN622.this);
                                    mAction.performGoCharge(context, false, null);
                                    mControllerView.refreshUI();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void performGoCharge(final Context context, final boolean onOff,
                                final CommonRespListener listener) {
        if (getmDeviceModule().mChargeState != ChargeState.SLOT_CHARGING && getmDeviceModule().mChargeState != ChargeState.WIRE_CHARGING) {
            // Heading to the dock on low battery asks for confirmation when a view is attached,
            // and only the confirm button recreates mAction and resends go-charge.
            if (getmDeviceModule().mChargeState == ChargeState.GOING && getmDeviceModule().getBattery() <= getmDeviceModule().LOW_BATTERY_VALUE
                    && mControllerView != null) {
                mControllerView.showDialogMsg("",
                        context
                                .getString(R.string.random_deebot_confirm_go_charge),
                        context.getResources().getString(
                                R.string.determine),
                        context.getResources().getString(
                                R.string.random_deebot_btn_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAction = ActionCommon.createState(EcoDN622.this);
                                mAction.performGoCharge(context, onOff, listener);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
            } else {
                mAction.performGoCharge(context, onOff, listener);
            }
        } else {
            // Already on a charger, so no command is sent and only a notice is shown.
            Toast.makeText(context, context.getString(R.string.random_deebot_already_incharge), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Three checks in order, each ending in a notice. The docked check uses a strict less-than, so
     * a battery exactly at LOW_BATTERY_VALUE while docked falls through to the later checks. The
     * later two show a dialog and a toast and need an attached view.
     */
    private void showBatteryLowHint() {

        //如果机器正在充电且电量低，弹出提示
        if (getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) {
            if (getmDeviceModule().getBattery() < getmDeviceModule().LOW_BATTERY_VALUE) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_charging_hint), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Heading home at low battery shows the go-charge dialog, then the same text as a toast.
        if (getmDeviceModule().getBattery() <= getmDeviceModule().LOW_BATTERY_VALUE && mControllerView != null && (getmDeviceModule().getmChargeState() == ChargeState.GOING)) {
            LogUtil.i(TAG, "当前电量-----LALA---->1");
            mControllerView.showDialogMsg("",
                    mContext.getResources().getString(R.string.random_deebot_go_charge),
                    mContext.getResources().getString(R.string.random_deebot_btn_known),
                    null,
                    null, null);
            LogUtil.i(TAG, "当前电量-----LALA---->2");
            Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT).show();
            return;
        }

        // Low battery and neither docked nor heading home shows the charge-hint dialog followed by
        // the go-charge toast.
        if (getmDeviceModule().getBattery() <= getmDeviceModule().LOW_BATTERY_VALUE) {
            if (mControllerView != null) {
                LogUtil.i(TAG, "当前电量-----LALA---->3");
                mControllerView.showDialogMsg("",
                        mContext.getResources().getString(R.string.random_deebot_charge_hint),
                        mContext.getResources().getString(R.string.random_deebot_btn_known),
                        null,
                        null, null);
                LogUtil.i(TAG, "当前电量-----LALA---->4");
                Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
