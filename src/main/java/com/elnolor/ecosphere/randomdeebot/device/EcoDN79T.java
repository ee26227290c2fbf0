/*
 * Adapts one robot model to a shared device controller. The constructor builds an IOT robot from
 * the device's JID, attaches a listener and creates an action object. Listener callbacks write
 * battery, charge, clean, schedule, error and consumable data into a DN79TModel and ask the
 * attached controller view to refresh. The perform* methods check charge state and battery level
 * before passing user commands to mAction, and the directional ones repeat a move on a Handler.
 * getInitData chains queries: battery then charge state, and clean state then errors, the
 * do-not-disturb switch, schedules and speed.
 */
package com.elnolor.ecosphere.randomdeebot.device;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.netconfig.NetConfigDeviceInfo;
import com.elnolor.ecosphere.randomdeebot.DeviceErrUtil;
import com.elnolor.ecosphere.randomdeebot.helper.Command;
import com.elnolor.ecosphere.randomdeebot.helper.CommonRespListener;
import com.elnolor.ecosphere.randomdeebot.helper.DN79TAction;
import com.elnolor.ecosphere.randomdeebot.helper.DeviceDataChangedListener;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.ChargeGoingReason;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanStartReason;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.ComponentLifespan;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.lib_iot_client.robot.EcoRobotFactory;
import com.elnolor.lib_iot_client.robot.EcoRobotListener;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.EventType;
import com.elnolor.lib_iot_client.robot.PowerOffReason;
import com.elnolor.lib_iot_client.robot.Schedule;
import com.elnolor.lib_iot_client.robot.Slim;
import com.elnolor.lib_iot_client.robot.SwitchType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class EcoDN79T extends CommonDevice {

    /**
     * Field initializers such as mListener, mDN79TModel and TAG run right after super(), so
     * mListener already exists when it is handed to setListener below. mAction is created last
     * because createState receives this fully wired object. A null JID throws at the split.
     */
    public EcoDN79T(Context context, Device deviceInfo) {
        super();
        mContext = context;
        this.mDeviceInfo = deviceInfo;
        mJID = deviceInfo.getPrivateData().getJid();
        // The serial number is the JID text before the first "@". With no "@", ss[0] is the whole
        // JID. Example: "abc@realm/res" gives sn "abc".
        String ss[] = mJID.split("@");
        IOTDeviceInfo iotDeviceInfo = new IOTDeviceInfo();
        iotDeviceInfo.iotDeviceType = IOTDeviceType.ECO_DEVICE_DN79T;
        iotDeviceInfo.sn = ss[0];
        iotDeviceInfo.nickName = deviceInfo.getPrivateData().getNickName();
        mDeviceType = iotDeviceInfo.iotDeviceType;
        // Called only for its effect before the robot is created; the returned client is
        // discarded.
        IOTClient.getInstance(context);
        mRobot = EcoRobotFactory.createEcoRobot(iotDeviceInfo, context);
        initListener();
        mRobot.setListener(mListener);

        initOthers();
        mAction = DN79TAction.createState(this);
    }

    /**
     * Returns the robot cast to Slim when it implements that type, otherwise null, so callers must
     * handle null.
     */
    public Slim getIOTlimClient() {
        if (mRobot instanceof Slim) {
            return (Slim) mRobot;
        }
        return null;
    }

    private String TAG = "EcoDN79T";

    private Context mContext;

    /**
     * Backing model for all state written by the listener; getmDeviceModule returns this instance,
     * which is why later casts to DN79TModel hold.
     */
    public DN79TModel mDN79TModel = new DN79TModel();

    /**
     * Holds the text of the last down-sensor dialog shown by onErr; it stays empty until that
     * dialog first appears.
     */
    public String donwSensorWarnHint = "";

    @Override
    public CommonDeviceModel getmDeviceModule() {
        return mDN79TModel;
    }

    /**
     * Every callback follows the same pattern: update the model from the report, then call
     * refreshUI or updateErrorTip only when a controller view is attached.
     */
    protected EcoRobotListener mListener = new DeviceDataChangedListener() {

        // Non-null while an event toast is inside its 10 second window; onEvent uses it to drop
        // further events. It is volatile because a Timer thread clears it.
        private volatile Toast toast = null;

        @Override
        public void offLine() {
            LogUtil.i(TAG, "=== offLine");
            if (null != mControllerView) {
                mControllerView.onOffline();
            }
        }

        // The raw battery string is stored before getBattery reads it. While the level is at or
        // below LOW_BATTERY_VALUE and the model reports cleaning, each battery report shows the
        // go-charge toast and sends Charge again, not only the first one.
        @Override
        public void onBatteryInfo(String s) {
            LogUtil.i(TAG, "=== EcoRobotListener onBatteryInfo=" + s);
            getmDeviceModule().mBattery = s;

            if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
                && getmDeviceModule().isCleaning()) {
                Log.i(TAG, "弹框     end");
                Toast.makeText(mContext,
                    mContext.getResources().getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT).show();
                // Low battery while cleaning: send the robot back to charge
                mRobot.Charge(true, null);
            }

            if (null != mControllerView) {
                mControllerView.refreshUI();
            }
        }

        @Override
        public void onPowerOff(String s, PowerOffReason powerOffReason) {
            LogUtil.i(TAG, "=== onPowerOff=" + s);
            Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_battery_empty),
                Toast.LENGTH_SHORT).show();
        }

        // Going to the dock or charging in either way replaces the clean state with a fresh STOP,
        // so the UI stops showing a cleaning mode. The low-battery flag is set only for GOING with
        // reason LOW_BATTERY and cleared only by the two charging states; IDLE or UNKNOWN leave it
        // unchanged.
        @Override
        public void onChargeState(ChargeState chargeState, ChargeGoingReason chargeGoingReason) {
            LogUtil.i(TAG, "=== EcoRobotListener onChargeState=" + chargeState + " chargeGoingReason="
                + chargeGoingReason);
            getmDeviceModule().mChargeState = chargeState;
            if (chargeState == ChargeState.GOING || chargeState == ChargeState.SLOT_CHARGING
                || chargeState == ChargeState.WIRE_CHARGING) {
                getmDeviceModule().setmCleanState(new CleanState());
                getmDeviceModule().getmCleanState().type = CleanType.STOP;
            }
            if (chargeState == ChargeState.GOING && chargeGoingReason == ChargeGoingReason.LOW_BATTERY) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_go_charge),
                    Toast.LENGTH_SHORT).show();
                getmDeviceModule().setBatterLow(true);
            }
            if (chargeState == ChargeState.WIRE_CHARGING || chargeState == ChargeState.SLOT_CHARGING) {
                getmDeviceModule().setBatterLow(false);
            }
            if (null != mControllerView) {
                mControllerView.refreshUI();
            }
        }

        // Sorts a component into one bucket by remaining life. A left value of 0 or less goes to
        // the time-out list and is removed from due; 1 to 5 goes to due and is removed from
        // time-out; above 5 is removed from both. Example: left 3 puts it in due.
        @Override
        public void onLifeSpan(ComponentLifespan params) {
            LogUtil.i(TAG, "===> GetLifeSpan----->" + params.type + " " + params.left + params.total);
            if (params.left <= 0) {
                getmDeviceModule().addConsmable(getmDeviceModule().getmConsumableTimeOut(), params.type);
                getmDeviceModule().getmConsumableDue().remove(params.type);
            } else if (params.left <= 5) {
                getmDeviceModule().addConsmable(getmDeviceModule().getmConsumableDue(), params.type);
                getmDeviceModule().getmConsumableTimeOut().remove(params.type);
            } else {
                getmDeviceModule().getmConsumableTimeOut().remove(params.type);
                getmDeviceModule().getmConsumableDue().remove(params.type);
            }
            if (null != mControllerView) {
                mControllerView.updateErrorTip(null, getmDeviceModule().getmConsumableDue(), getmDeviceModule()
                    .getmConsumableTimeOut());
            }
        }

        // Null reports are ignored. So is any report while the model says GOING, which keeps a
        // return trip from being overwritten by a stale cleaning state.
        @Override
        public void onCleanReport(CleanState cleanState) {
            if (cleanState == null) {
                return;
            }
            if (getmDeviceModule().getmChargeState() == ChargeState.GOING) {
                return;
            }
            LogUtil.i(TAG, "=== EcoRobotListener onCleanReport  = " + cleanState.type + "\t" + cleanState.status
                + "\t" + cleanState.speed + "\t" + cleanState.areaSize + "\t" + cleanState.startReason);
            getmDeviceModule().mCleanState = cleanState;

            // Charge state is kept only when the robot is docked and the report is STOP. Any other
            // report forces IDLE. Example: an AUTO report while SLOT_CHARGING sets the charge
            // state to IDLE.
            if ((getmDeviceModule().getmChargeState() == ChargeState.SLOT_CHARGING || getmDeviceModule()
                .getmChargeState() == ChargeState.WIRE_CHARGING) && cleanState.type == CleanType.STOP) {
            } else {
                getmDeviceModule().setmChargeState(ChargeState.IDLE);
            }

            if (null != mControllerView) {
                mControllerView.refreshUI();
            }

            // The toast is shown only for reports started by an app or device schedule, and only
            // after the UI refresh.
            if (cleanState.startReason == CleanStartReason.APP_SCHED
                || cleanState.startReason == CleanStartReason.DEVICE_SCHED) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_appointment_start),
                    Toast.LENGTH_SHORT).show();
            }
        }

        // A null or empty list clears both the stored schedules and the appointment flag.
        // Otherwise the stored list is replaced entirely, never merged.
        @Override
        public void onSched(ArrayList<Schedule> list) {
            if (list != null) {
                LogUtil.i(TAG, "===> onSched =" + list.size());
            } else {
                LogUtil.i(TAG, "=== onSched=" + list);
            }
            if (list == null || list.size() == 0) {
                getmDeviceModule().setmHasAppointment(false);
                getmDeviceModule().getmSchedules().clear();
            } else {
                getmDeviceModule().setmHasAppointment(true);
                getmDeviceModule().getmSchedules().clear();
                getmDeviceModule().getmSchedules().addAll(list);
            }

            if (null != mControllerView) {
                mControllerView.refreshUI();
            }
        }

        // True while a delayed down-sensor dialog is pending. It stops a second delay from being
        // queued and changes how NO_ERROR reports are treated.
        private boolean isInLoop = false;

        // Runs in stages. Any real error stops movement. While a down-sensor dialog is pending,
        // NO_ERROR reports are dropped. A first DOWN_SENSOR_ABNORMAL is shown after a delay. All
        // other lists go to the model and the error tip.
        @Override
        public void onErr(ArrayList<DeviceErr> arrayList) {
            super.onErr(arrayList);
            LogUtil.i(TAG, "=== onErr=" + arrayList);
            // A null list is treated as empty. moveStop is sent at most once per call, at the
            // first entry that is not NO_ERROR.
            for (DeviceErr err : arrayList != null ? arrayList : new ArrayList<DeviceErr>()) {
                if (err != DeviceErr.NO_ERROR) {
                    mAction.moveStop(null);
                    break;
                }
            }
            // During the pending delay, a list that contains NO_ERROR returns before the model or
            // view is touched, so the dialog queued earlier still appears.
            if (isInLoop && arrayList != null) {
                for (DeviceErr err : arrayList) {
                    if (err == DeviceErr.NO_ERROR) {
                        return;
                    }
                }
            }

            for (DeviceErr err : arrayList != null ? arrayList : new ArrayList<DeviceErr>()) {
                if (err.equals(DeviceErr.DOWN_SENSOR_ABNORMAL)) {
                    // Only the first down-sensor error starts the delay. If one is already
                    // pending, the loop goes on and the list takes the general path below.
                    if (isInLoop == false) {

                        LogUtil.i(TAG, "=== DOWN_SENSOR_ABNORMAL");
                        isInLoop = true;
                        // The no-argument Handler binds to the calling thread's Looper, so this
                        // callback must arrive on a thread that has one. The runnable fires after
                        // 2000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.i(TAG, "=== DOWN_SENSOR_ABNORMAL TimerTask");
                                // The flag is cleared when the delay fires, even if no view is
                                // attached, so a later down-sensor error can queue a new dialog.
                                isInLoop = false;
                                if (mControllerView != null) {
                                    // Both dialog buttons get this empty listener, so pressing
                                    // either sends no command.
                                    View.OnClickListener onclick = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    };
                                    // The message is chosen by the charge state when the delay
                                    // fires, not when the error arrived. A docked robot gets the
                                    // power-related text and any other state gets the other text.
                                    if (getmDeviceModule().getmChargeState() == ChargeState.SLOT_CHARGING
                                        || getmDeviceModule().getmChargeState() == ChargeState.WIRE_CHARGING) {
                                        donwSensorWarnHint = mContext.getString(R.string.dn622_xiaShi_dianyuan_err);
                                        mControllerView.showDialogMsg(
                                            mContext.getString(R.string.random_deebot_state_error), donwSensorWarnHint,
                                            mContext.getString(R.string.determine), null, onclick, onclick);
                                    } else {
                                        donwSensorWarnHint = mContext.getString(R.string.dn622_xiaShi_caShi_err);
                                        mControllerView.showDialogMsg(
                                            mContext.getString(R.string.random_deebot_state_error), donwSensorWarnHint,
                                            mContext.getString(R.string.determine), null, onclick, onclick);
                                    }

                                    // The list stored is the one from the call that started the
                                    // delay, even if newer error reports came in during the 2
                                    // seconds.
                                    getmDeviceModule().setmDeviceError(arrayList);
                                    mControllerView.refreshUI();
                                }
                            }
                        }, 2000);
                        return;
                    }
                }
            }
            // Builds the titles of all errors into one string only to test it. If any error has a
            // non-empty title, the clean state is reset to STOP. The model's error list is
            // replaced whenever the list is non-empty, even if every title is empty.
            String msg = "";
            if (arrayList != null && arrayList.size() > 0) {
                for (DeviceErr err : arrayList) {
                    msg += DeviceErrUtil.getErrorTitleString(err, getmDeviceType().getCls());
                }
                if (!TextUtils.isEmpty(msg)) {
                    getmDeviceModule().mCleanState = new CleanState();
                    getmDeviceModule().mCleanState.type = CleanType.STOP;
                }
                getmDeviceModule().setmDeviceError(arrayList);
            }

            // If this call's list was null or empty, the tip shows the error list kept from an
            // earlier call.
            if (null != mControllerView) {
                mControllerView.updateErrorTip(getmDeviceModule().getmDeviceError(), null, null);
            }

        }

        @Override
        public void onActionError(int code, String msg, String id) {
            LogUtil.i(TAG, "=== onActionError=" + code + " " + msg + " " + id);
            // 103: the device is occupied
            if (code == 103 && mControllerView != null) {
                // Falls back to a display name when the nickname is empty or the literal "null".
                // The realm is the JID text between "@" and the first "/", for example "realm"
                // from "sn@realm/res", and it is mapped to a device type and its name resource.
                // Any exception, such as a JID without "@", is swallowed and leaves the name
                // empty.
                String nickNameDevice = "";

                try {
                    String nickName = getmDeviceInfo().getPrivateData().getNickName();
                    if (TextUtils.isEmpty(nickName) || "null".equalsIgnoreCase(nickName)) {
                        int resIdNickName;

                        resIdNickName = NetConfigDeviceInfo.getDeviceConfigInfo(
                            IOTDeviceType.getEnumFromRealm(getmJID().split("@")[1].split("/")[0]).getCls()).deviceName;

                        nickName = mContext.getResources().getString(resIdNickName);
                    }
                    nickNameDevice = nickName;
                } catch (Exception e) {
                }

                if (mControllerView != null) {
                    mControllerView.onNoticeTip(mContext.getResources().getString(R.string.random_deebot_occupied,
                        nickNameDevice));
                }
            }
        }

        // At most one event toast per 10 seconds. While toast is non-null, every event returns at
        // once, including ones that would only update the model. An event that matches no branch
        // leaves toast null, so it suppresses nothing.
        @Override
        public void onEvent(EventType eventType) {
            LogUtil.i(TAG, "=== EcoRobotListener onEvent=" + eventType);
            if (toast != null) {
                return;
            }
            // A new Timer is created on each accepted event. Its task clears toast and cancels the
            // Timer, ending that Timer's thread.
            final Timer clearTimer = new Timer();
            final TimerTask clearTask = new TimerTask() {

                @Override
                public void run() {
                    toast = null;
                    clearTimer.cancel();
                }
            };
            // 10 * 1000 = 10000 ms, the suppression window.
            clearTimer.schedule(clearTask, 10 * 1000);

            if (eventType == EventType.SCHED_START_LOW_BATTERY) {
                toast = Toast.makeText(
                    mContext,
                    mContext.getResources().getString(R.string.random_deebot_appointment_cancel_battery),
                    Toast.LENGTH_SHORT);
                // A schedule skipped for low battery also sets the battery-low flag. The other
                // skipped-schedule events only show text.
                getmDeviceModule().setBatterLow(true);
            } else if (eventType == EventType.SCHED_START_IN_BLOCK) {
                toast = Toast.makeText(mContext,
                    mContext.getResources().getString(R.string.random_deebot_appointment_cancel), Toast.LENGTH_SHORT);
            } else if (eventType == EventType.SCHED_START_IN_CLEANING) {
                toast = Toast.makeText(mContext,
                    mContext.getResources().getString(R.string.random_deebot_appointment_cancel), Toast.LENGTH_SHORT);
            } else if (eventType == EventType.SCHED_START_IN_ERROR) {
                toast = Toast.makeText(mContext,
                    mContext.getResources().getString(R.string.random_deebot_appointment_cancel_error),
                    Toast.LENGTH_SHORT);
            } else if (eventType == EventType.SCHED_START_IN_IR) {
                toast = Toast.makeText(
                    mContext,
                    mContext.getResources().getString(R.string.random_deebot_appointment_cancel_in_control),
                    Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.show();
            }
        }
    };

    /**
     * Empty because the listener is built in the field initializer of mListener.
     */
    @Override
    public void initListener() {
    }

    /**
     * Five bottom-bar commands and three consumable types. The same three types are queried in
     * getDataDelay, so both need to change together.
     */
    public void initOthers() {
        mBottomButtonConfig = new Command[]{Command.AUTO, Command.BORDER, Command.FIXED, Command.SINGLEROOM,
            Command.CHARGE};

        mConsumable = new ComponentType[]{ComponentType.SIDEBRUSH, ComponentType.BRUSH,
            ComponentType.DUSTCASEHEAP};

    }

    @Override
    public void destroy() {
        mRobot.Destroy();
    }

    /**
     * The four directional methods share one flow. First checkCouldOp may show a dialog and stop
     * the call. A null handler also stops it. Any running repeat loop is removed, and a runnable
     * is posted at once that re-posts itself every mControllerDaley ms. Removal works only on the
     * handler passed in, so callers must pass the same handler each time.
     */
    @Override
    public void performBottom(final Context context, final Handler handler) {
        if (checkCouldOp(context) == false) {
            return;
        }

        if (handler == null) {
            return;
        }
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }

        // Backward repeats every 2000 ms; forward, left and right use 3000 ms. The runnable reads
        // this field on each run.
        mControllerDaley = 2000L;
        // The single shared runnable field means only one direction repeats at a time. In this
        // class, the loop ends only when another directional call replaces it.
        runnable = new Runnable() {

            @Override
            public void run() {
                mAction.moveBackward(context);

                handler.postDelayed(this, mControllerDaley);
            }
        };
        handler.post(runnable);
        // Moving manually marks the model as stopped with an unknown charge state, so the UI
        // leaves cleaning and docked displays.
        getmDeviceModule().setmCleanState(new CleanState());
        getmDeviceModule().getmCleanState().type = CleanType.STOP;
        mDeviceModule.setmChargeState(ChargeState.UNKNOWN);
    }

    @Override
    public void performTop(final Context context, final Handler handler) {
        if (checkCouldOp(context) == false) {
            return;
        }

        if (handler == null) {
            return;
        }
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }

        mControllerDaley = 3000L;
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
        if (checkCouldOp(context) == false) {
            return;
        }
        if (handler == null) {
            return;
        }
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }

        mControllerDaley = 3000L;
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
        if (checkCouldOp(context) == false) {
            return;
        }
        if (handler == null) {
            return;
        }
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }

        mControllerDaley = 3000L;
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

    /**
     * Three checks run in order, and the first match shows a toast and sends nothing. Docked with
     * battery at or below LOW_BATTERY_VALUE gives the charging hint; that check needs no view. Low
     * battery while GOING with a view gives the go-charge text. Low battery with a view gives the
     * charge hint. Example: battery at the limit while SLOT_CHARGING hits the first check.
     */
    @Override
    public void performAuto(Context context, boolean b, CommonRespListener listener) {
        if (getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING
            || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) {
            if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE) {
                Toast.makeText(context, context.getString(R.string.random_deebot_charging_hint), Toast.LENGTH_SHORT)
                    .show();
                return;
            }
        }
        if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
            && mControllerView != null
            && getmDeviceModule().getmChargeState() == ChargeState.GOING) {
            Toast.makeText(context, context.getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT).show();
            return;
        }
        // When no view is attached and the robot is not docked, low battery does not block the
        // command.
        if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
            && mControllerView != null) {
            Toast.makeText(context, context.getString(R.string.random_deebot_charge_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        mAction.performAuto(context, b, listener);
    }

    /**
     * Same three checks in the same order as performAuto, then delegates border cleaning to
     * mAction.
     */
    @Override
    public void performBorder(Context context, boolean b, CommonRespListener listener) {
        if (getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING
            || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) {
            if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE) {
                Toast.makeText(context, context.getString(R.string.random_deebot_charging_hint), Toast.LENGTH_SHORT)
                    .show();
                return;
            }
        }
        if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
            && getmDeviceModule().getmChargeState() == ChargeState.GOING
            && mControllerView != null) {
            Toast.makeText(context, context.getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT).show();
            return;
        }
        if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
            && mControllerView != null) {
            Toast.makeText(context, context.getString(R.string.random_deebot_charge_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        mAction.performBorder(context, b, listener);
    }

    /**
     * Same three checks as performAuto before delegating single-room cleaning.
     */
    @Override
    public void performSingleRoom(Context context, boolean b, CommonRespListener listener) {
        if (getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING
            || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) {
            if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE) {
                Toast.makeText(context, context.getString(R.string.random_deebot_charging_hint), Toast.LENGTH_SHORT)
                    .show();
                return;
            }
        }
        if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
            && getmDeviceModule().getmChargeState() == ChargeState.GOING
            && mControllerView != null) {
            Toast.makeText(context, context.getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT).show();
            return;
        }

        if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
            && mControllerView != null) {
            Toast.makeText(context, context.getString(R.string.random_deebot_charge_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        mAction.performSingleRoom(context, b, listener);
    }

    /**
     * Same three checks as performAuto before delegating spot cleaning.
     */
    @Override
    public void performSpot(Context context, boolean b, CommonRespListener listener) {
        if (getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING
            || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) {
            if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE) {
                Toast.makeText(context, context.getString(R.string.random_deebot_charging_hint), Toast.LENGTH_SHORT)
                    .show();
                return;
            }
        }
        if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
            && getmDeviceModule().getmChargeState() == ChargeState.GOING
            && mControllerView != null) {
            Toast.makeText(context, context.getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT).show();
            return;
        }
        if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
            && mControllerView != null) {
            Toast.makeText(context, context.getString(R.string.random_deebot_charge_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        mAction.performSpot(context, b, listener);
    }

    /**
     * Blocks only when the robot is GOING, battery is non-zero and at or below LOW_BATTERY_VALUE,
     * and a view is attached; a reading of 0 does not block. It returns false whenever the dialog
     * is shown, so the original command is not run even if the user confirms.
     */
    @Override
    public boolean checkCouldOp(final Context context) {
        if (getmDeviceModule().mChargeState == ChargeState.GOING && getmDeviceModule().getBattery() != 0
            && getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE && mControllerView != null) {
            mControllerView.showDialogMsg("", context.getString(R.string.random_deebot_confirm_go_charge),
                context.getResources().getString(R.string.determine),
                context.getResources().getString(R.string.cancel), new View.OnClickListener() {
                    public void onClick(View v) {

                        // Confirming replaces mAction with a fresh one from createState, sends
                        // go-charge with false and no listener, then refreshes the UI.
                        mAction = DN79TAction.createState(EcoDN79T.this);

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
        return true;
    }

    @Override
    public void performGoCharge(final Context context, final boolean b, final CommonRespListener listener) {
        if (getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING
            || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) {
            Toast.makeText(context, context.getString(R.string.random_deebot_already_incharge), Toast.LENGTH_SHORT)
                .show();
            return;
        }
        // When the robot is already returning with low battery and a view is attached, the
        // command is sent again only after the user confirms.
        if (getmDeviceModule().mChargeState == ChargeState.GOING
            && getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
            && mControllerView != null) {
            mControllerView.showDialogMsg("", context.getString(R.string.random_deebot_confirm_go_charge),
                context.getResources().getString(R.string.determine),
                context.getResources().getString(R.string.random_deebot_btn_cancel), new View.OnClickListener() {
                    public void onClick(View v) {

                        // mAction is rebuilt before the command, and the caller's original flag
                        // and listener are passed through.
                        mAction = DN79TAction.createState(EcoDN79T.this);

                        mAction.performGoCharge(context, b, listener);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

            return;
        }

        mAction.performGoCharge(context, b, listener);
    }

    /**
     * Like the perform* checks, but the docked check uses strict less-than. At exactly
     * LOW_BATTERY_VALUE while docked it falls through to the later checks. The later cases show
     * both a dialog and a toast.
     */
    private void showBatteryLowHint() {
        if (getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING
            || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) {
            if (getmDeviceModule().getBattery() < CommonDeviceModel.LOW_BATTERY_VALUE) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_charging_hint),
                    Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
            && mControllerView != null
            && getmDeviceModule().getmChargeState() == ChargeState.GOING) {
            mControllerView.showDialogMsg("", mContext.getResources()
                .getString(R.string.random_deebot_go_charge), mContext.getResources().getString(
                R.string.random_deebot_btn_known), null, null, null);
            Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_go_charge),
                Toast.LENGTH_SHORT).show();
            return;
        }
        if (getmDeviceModule().getBattery() <= CommonDeviceModel.LOW_BATTERY_VALUE
            && mControllerView != null) {
            mControllerView.showDialogMsg("",
                mContext.getResources().getString(R.string.random_deebot_charge_hint),
                mContext.getResources().getString(R.string.random_deebot_btn_known), null, null, null);
            Toast.makeText(mContext, mContext.getResources().getString(R.string.random_deebot_go_charge),
                Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Sends the current epoch time in seconds with the UTC offset split into hours and minutes.
     * The offset is the raw zone offset plus DST_OFFSET in ms.
     */
    @Override
    public void setTime() {
        Calendar cal = Calendar.getInstance();
        long time = cal.getTimeInMillis() / 1000;
        int gmt = cal.get(Calendar.DST_OFFSET) + cal.getTimeZone().getRawOffset();
        // ms -> hours
        float zone = gmt / (1000 * 60 * 60f);

        // Both parts truncate toward zero and keep the sign. Example: +5:30 gives 19800000 ms, so
        // zone is 5.5, hour 5 and min 30. For -3:30 the result is hour -3 and min -30.
        int hour = (int) zone;
        int min = (int) ((zone - hour) * 60);
        mRobot.SetTime(time, hour, min, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object o) {
                LogUtil.i(TAG, "=== SetTime success");
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.e(TAG, "=== SetTime  onErr  i=" + i + ",s=" + s);
                // 103: the device is occupied
                if (i == 103 && mControllerView != null) {
                    String nickNameDevice = "";

                    try {
                        String nickName = getmDeviceInfo().getPrivateData().getNickName();
                        if (TextUtils.isEmpty(nickName) || "null".equalsIgnoreCase(nickName)) {
                            int resIdNickName = NetConfigDeviceInfo.getDeviceConfigInfo(
                                IOTDeviceType.getEnumFromRealm(getmJID().split("@")[1].split("/")[0]).getCls()).deviceName;

                            nickName = mContext.getResources().getString(resIdNickName);
                        }
                        nickNameDevice = nickName;
                    } catch (Exception e) {
                    }

                    if (mControllerView != null) {
                        mControllerView.onNoticeTip(mContext.getResources().getString(R.string.random_deebot_occupied, nickNameDevice));
                    }
                }
            }
        });
    }

    /**
     * Two chains start at once. The battery query asks for charge state only after it succeeds.
     * getCleanState is sent right away and does not wait for the battery result.
     */
    @Override
    public void getInitData() {
        mRobot.GetBatteryInfo(new EcoRobotResponseListener<String>() {
            @Override
            public void onResult(String s) {
                LogUtil.i(TAG, "=== GetBatteryInfo success batter=" + s);
                getmDeviceModule().mBattery = s;
                if (null != mControllerView) {
                    mControllerView.refreshUI();
                }
                // Charge state is requested only after a successful battery read; a battery error
                // means charge state is never fetched here.
                getChargeStates();
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.e(TAG, "=== GetBatteryInfo  onErr  i=" + i + ",s=" + s);
            }
        });
        getCleanState();
    }

    /**
     * The four follow-up requests (errors, do-not-disturb, schedules, speed) are sent only after a
     * non-null clean state arrives. A failure or null result skips all of them.
     */
    private void getCleanState() {
        mRobot.GetCleanState(new EcoRobotResponseListener<CleanState>() {
            @Override
            public void onResult(CleanState cleanState) {
                if (cleanState == null) {
                    return;
                }
                LogUtil.i(TAG, "=== GetCleanState mCleanState = " + cleanState.type + "\t" + cleanState.status + "\t"
                    + cleanState.speed + "\t" + cleanState.areaSize);

                getmDeviceModule().mCleanState = cleanState;

                if (null != mControllerView) {
                    mControllerView.refreshUI();
                }
                getErrors();
                mRobot.GetOnOff(SwitchType.BLOCK, new EcoRobotResponseListener<Boolean>() {
                    @Override
                    public void onResult(Boolean aBoolean) {
                        LogUtil.i(TAG, "=== GetOnOff BLOCK success aBoolean=" + aBoolean);
                        // A null result leaves the previous do-not-disturb value in place.
                        if (aBoolean != null) {
                            getmDeviceModule().mHasDoNotDisturb = aBoolean;
                        }
                        if (null != mControllerView) {
                            mControllerView.refreshUI();
                        }
                    }

                    @Override
                    public void onErr(int i, String s) {
                        LogUtil.e(TAG, "=== GetOnOff BLOCK onErr  i=" + i + ",s=" + s);
                    }
                });

                mRobot.GetSched(new EcoRobotResponseListener<ArrayList<Schedule>>() {
                    @Override
                    public void onResult(ArrayList<Schedule> schedules) {
                        LogUtil.i(TAG, "=== GetSched success schedules.size="
                            + (schedules != null ? schedules.size() : null));
                        if (schedules != null) {
                            // Sets only the appointment flag; unlike onSched it does not fill the
                            // stored schedule list.
                            getmDeviceModule().mHasAppointment = schedules.size() > 0 ? true : false;
                        } else {
                            getmDeviceModule().mHasAppointment = false;
                        }
                        if (null != mControllerView) {
                            mControllerView.refreshUI();
                        }

                    }

                    @Override
                    public void onErr(int i, String s) {
                        LogUtil.e(TAG, "=== GetSched  onErr  i=" + i + ",s=" + s);
                    }
                });

                mRobot.GetCleanSpeed(new EcoRobotResponseListener<CleanSpeed>() {
                    @Override
                    public void onResult(CleanSpeed cleanSpeed) {
                        LogUtil.i(TAG, "=== GetBatteryInfo success batter=" + cleanSpeed);
                        ((DN79TModel) getmDeviceModule()).setmCleanSpeed(cleanSpeed);
                        if (null != mControllerView) {
                            mControllerView.refreshUI();
                        }
                    }

                    @Override
                    public void onErr(int i, String s) {
                        LogUtil.e(TAG, "=== GetBatteryInfo  onErr  i=" + i + ",s=" + s);
                    }
                });
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.e(TAG, "=== GetCleanState failure i=" + i + ",s=" + s);
            }
        });
    }

    /**
     * Stores whatever charge state arrives, including null, then refreshes.
     */
    private void getChargeStates() {
        mRobot.GetChargeState(new EcoRobotResponseListener<ChargeState>() {
            @Override
            public void onResult(ChargeState chargeState) {
                LogUtil.i(TAG, "=== GetChargeState success batter=" + chargeState);
                getmDeviceModule().mChargeState = chargeState;
                if (null != mControllerView) {
                    mControllerView.refreshUI();
                }
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.e(TAG, "=== GetChargeState  onErr  i=" + i + ",s=" + s);
            }
        });
    }

    /*
     * Queries the consumable lifespans and refreshes the UI on success.
     */
    @Override
    public void getDataDelay(final Context context) {

        // One listener is shared by the three lifespan requests. Each success refreshes the UI
        // separately and failures are ignored. The casts rely on mAction coming from
        // DN79TAction.createState, as every assignment in this class does.
        CommonRespListener listener = new CommonRespListener() {

            @Override
            public void onSuccess(Object data) {
                if (null != mControllerView) {
                    mControllerView.refreshUI();
                }
            }

            @Override
            public void onFail(int errorno, String error) {

            }
        };
        ((DN79TAction) mAction).getConsumableStatue(ComponentType.SIDEBRUSH, listener);
        ((DN79TAction) mAction).getConsumableStatue(ComponentType.BRUSH, listener);
        ((DN79TAction) mAction).getConsumableStatue(ComponentType.DUSTCASEHEAP, listener);

    }

}
