/*
 * Mirrors one robot's state for a control screen and turns user actions into robot commands.
 * Device reports arrive through the shared listener mListener, and the startup queries in
 * getInitData arrive through their own callbacks. Both write into the CommonDeviceModel held in
 * mDeviceModule and then ask the attached view, if there is one, to redraw or show a tip. Control
 * methods mostly forward to mAction, and the arrow methods resend a move command through a Handler
 * until performStop cancels it. mRobot and mDeviceType must be set before queries run or errors
 * arrive, because both are dereferenced without null checks.
 */
package com.elnolor.ecosphere.randomdeebot.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.netconfig.NetConfigDeviceInfo;
import com.elnolor.ecosphere.randomdeebot.DeviceErrUtil;
import com.elnolor.ecosphere.randomdeebot.helper.ActionCommon;
import com.elnolor.ecosphere.randomdeebot.helper.Command;
import com.elnolor.ecosphere.randomdeebot.helper.CommonRespListener;
import com.elnolor.ecosphere.randomdeebot.helper.ControllerContact;
import com.elnolor.ecosphere.randomdeebot.helper.DeviceDataChangedListener;
import com.elnolor.ecosphere.randomdeebot.ui.CleanLogAdapter;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.ChargeGoingReason;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanStartReason;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.ComponentLifespan;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.lib_iot_client.robot.DeviceTime;
import com.elnolor.lib_iot_client.robot.EcoAllRobot;
import com.elnolor.lib_iot_client.robot.EcoRobotListener;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.EventType;
import com.elnolor.lib_iot_client.robot.PowerOffReason;
import com.elnolor.lib_iot_client.robot.Schedule;
import com.elnolor.lib_iot_client.robot.SwitchType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base presenter for one robot. Subclasses must implement destroy, and can replace the button and
 * consumable arrays or override checkCouldOp.
 */
public abstract class CommonDevice implements ControllerContact.Presenter {
    protected static final String TAG = CommonDevice.class.getSimpleName();

    protected EcoAllRobot mRobot;
    // 通用的一些属性
    protected CommonDeviceModel mDeviceModule = new CommonDeviceModel();
    /**
     * Built once, when the object is constructed, with this presenter passed in; performGoCharge's
     * confirm path swaps in a fresh instance.
     */
    protected ActionCommon mAction = ActionCommon.createState(this);

    protected IOTDeviceType mDeviceType;

    /**
     * Button set that contains(Command) checks against; with these defaults CHARGE is found and
     * any other command is not.
     */
    protected Command[] mBottomButtonConfig = {Command.AUTO
            , Command.BORDER
            , Command.FIXED
            , Command.CHARGE};

    /**
     * Consumables that contains(ComponentType) checks against; BRUSH is queried in getDataDelay
     * but is not in this default list.
     */
    protected ComponentType[] mConsumable = {ComponentType.SIDEBRUSH, ComponentType.DUSTCASEHEAP};

    /**
     * May be null; every callback checks it, so with no view attached the reports are only stored
     * in the model.
     */
    protected ControllerContact.View mControllerView;

    protected Device mDeviceInfo;
    protected String mJID;

    public ControllerContact.View getmControllerView() {
        return mControllerView;
    }

    public void setmControllerView(ControllerContact.View mControllerView) {
        this.mControllerView = mControllerView;
    }

    /**
     * One listener object carries all device reports. Each handler updates the model and then
     * notifies the view, so the view always reads state that has already been changed.
     */
    protected EcoRobotListener mListener = new DeviceDataChangedListener() {
        // Throttle flag for onEvent: while non-null, further events show nothing; a timer clears
        // it ten seconds after it is set.
        private Toast toast;

        @Override
        public void offLine() {
            LogUtil.i(TAG, "=== offLine");
        }

        @Override
        public void onBatteryInfo(String mBattery) {
            LogUtil.i(TAG, "=== EcoRobotListener onBatteryInfo=" + mBattery);
            // The battery string is stored as received, with no parsing; the view reads it on
            // refresh.
            getmDeviceModule().mBattery = mBattery;
            if (mControllerView != null) {
                mControllerView.refreshUI();
            }
        }

        @Override
        public void onPowerOff(String s, PowerOffReason powerOffReason) {
            LogUtil.i(TAG, "=== onPowerOff=" + s);
            // Shown on every power-off report, whatever the reason; the reason is only ignored,
            // not logged.
            Toast.makeText(GlobalApplication.instance(), GlobalApplication.instance().getResources().getString(R.string.random_deebot_battery_empty), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onChargeState(ChargeState mChargeState, ChargeGoingReason chargeGoingReason) {
            LogUtil.i(TAG, ("=== EcoRobotListener onChargeState=") + mChargeState + " chargeGoingReason=" + chargeGoingReason);
            // Charging and cleaning are kept apart. When the robot heads to the dock or is
            // charging, the clean state is forced to STOP, and onCleanReport does the reverse.
            getmDeviceModule().mChargeState = mChargeState;

            if (mChargeState == ChargeState.GOING || mChargeState == ChargeState.SLOT_CHARGING
                    || mChargeState == ChargeState.WIRE_CHARGING) {

                getmDeviceModule().setmCleanState(new CleanState());
                getmDeviceModule().getmCleanState().type = CleanType.STOP;
            }

            // The low flag is raised only when the trip to the dock was caused by low battery.
            // Example: GOING with LOW_BATTERY sets it, while GOING for any other reason leaves it
            // as it was.
            if (mChargeState == ChargeState.GOING && chargeGoingReason == ChargeGoingReason.LOW_BATTERY) {
                getmDeviceModule().setBatterLow(true);
            }
            //  当充电的话，不要提示低电的信息
            if (mChargeState == ChargeState.WIRE_CHARGING || mChargeState == ChargeState.SLOT_CHARGING) {
                // WIRE or SLOT charging clears the flag even if it was set earlier, so
                // performGoCharge stops asking for confirmation once the robot docks.
                getmDeviceModule().setBatterLow(false);
            }

            if (mControllerView != null) {
                mControllerView.refreshUI();
            }
        }

        @Override
        public void onLifeSpan(ComponentLifespan lifeSpan) {
            LogUtil.i(TAG, ("===> GetLifeSpan----->") + lifeSpan.type + " " + lifeSpan.left + lifeSpan.total);
            // ts collects components nearly used up and ts1 components already used up; each holds
            // at most this one report's type.
            ArrayList<ComponentType> ts = new ArrayList<ComponentType>();
            ArrayList<ComponentType> ts1 = new ArrayList<ComponentType>();

            // Three bands on the remaining value. Zero or below moves the type to the timed-out
            // set. A value from 1 to 5 moves it to the due set. Anything higher removes it from
            // both. Example: left = 3 adds the type to due, removes it from timed-out, and passes
            // it in ts.
            if (lifeSpan.left <= 0) {
                getmDeviceModule().addConsmable(getmDeviceModule().getmConsumableTimeOut(), lifeSpan.type);
                getmDeviceModule().getmConsumableDue().remove(lifeSpan.type);
                ts1.add(lifeSpan.type);
            } else if (lifeSpan.left <= 5) {
                getmDeviceModule().addConsmable(getmDeviceModule().getmConsumableDue(), lifeSpan.type);
                getmDeviceModule().getmConsumableTimeOut().remove(lifeSpan.type);
                ts.add(lifeSpan.type);
            } else {
                getmDeviceModule().getmConsumableTimeOut().remove(lifeSpan.type);
                getmDeviceModule().getmConsumableDue().remove(lifeSpan.type);
            }
            // The error list is passed as null, so the view gets only the consumable changes from
            // this single report.
            if (mControllerView != null) {
                mControllerView.updateErrorTip(null, ts, ts1);
            }
        }

        @Override
        public void onCleanReport(CleanState cleanState) {
            // A null report is dropped before anything is logged or stored.
            if (cleanState == null) {
                return;
            }
            LogUtil.i(TAG,
                    "=== EcoRobotListener onCleanReport  = " + cleanState.type + "\t" + cleanState.status + "\t" + cleanState.speed + "\t" + cleanState.areaSize + "\t" + cleanState.startReason);

            getmDeviceModule().mCleanState = cleanState;

            // Any active cleaning mode, or STOP, means the robot is off the dock, so the charge
            // state is reset to UNKNOWN; other clean types leave it as it was.
            if (cleanState.type == CleanType.AUTO || cleanState.type == CleanType.SINGLE_ROOM
                    || cleanState.type == CleanType.SPOT || cleanState.type == CleanType.SPOT_AREA
                    || cleanState.type == CleanType.BORDER || cleanState.type == CleanType.STOP) {
                getmDeviceModule().setmChargeState(ChargeState.UNKNOWN);
            }

            if (mControllerView != null) {
                mControllerView.refreshUI();
            }

            // A toast appears only when the report says a schedule started the cleaning, from
            // either the app or the device.
            if (cleanState.startReason == CleanStartReason.APP_SCHED || cleanState.startReason == CleanStartReason.DEVICE_SCHED) {
                Toast.makeText(GlobalApplication.instance(), GlobalApplication.instance().getResources().getString(R.string.random_deebot_appointment_start), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSched(ArrayList<Schedule> schedules) {
            if (schedules != null) {
                LogUtil.i(TAG, ("===> onSched =") + schedules.size());
            } else {
                LogUtil.i(TAG, ("=== onSched=") + schedules);
            }

            // The stored list is cleared and then refilled, so it always matches the latest report
            // exactly; null and empty both mean no appointment.
            if (schedules == null || schedules.size() == 0) {
                getmDeviceModule().setmHasAppointment(false);
                getmDeviceModule().getmSchedules().clear();
            } else {
                getmDeviceModule().setmHasAppointment(true);
                getmDeviceModule().getmSchedules().clear();
                getmDeviceModule().getmSchedules().addAll(schedules);
            }
            if (mControllerView != null) {
                mControllerView.refreshUI();
            }
        }

        @Override
        public void onErr(ArrayList<DeviceErr> deviceErr) {
            // The superclass handling runs first; after that the list is read but never changed
            // here.
            super.onErr(deviceErr);
            LogUtil.i(TAG, "=== onErr=" + deviceErr);
            // Titles of all errors are concatenated. The result is used only to test whether at
            // least one error has a title, and it is never shown.
            String text = "";
            if (deviceErr != null && deviceErr.size() > 0) {
                for (DeviceErr err : deviceErr) {
                    text += DeviceErrUtil.getErrorTitleString(err, getmDeviceType().getCls());
                }

                // Any titled error forces the clean state to STOP. Errors without a title still
                // get stored below but leave the clean state alone.
                if (!TextUtils.isEmpty(text)) {
                    getmDeviceModule().mCleanState = new CleanState();
                    getmDeviceModule().mCleanState.type = CleanType.STOP;
                }
                // A null or empty report skips this whole block, so the errors stored earlier stay
                // and are sent to the view again below.
                getmDeviceModule().setmDeviceError(deviceErr);

                // The loop stops at the first BATTERY_LOW, so the hint shows at most once per
                // report.
                for (DeviceErr err : deviceErr) {
                    if (err == DeviceErr.BATTERY_LOW) {
                        getmDeviceModule().setBatterLow(true);

                        showBatteryLowHint();
                        break;
                    }
                }
            }

            if (mControllerView != null) {
                mControllerView.updateErrorTip(getmDeviceModule().getmDeviceError(), null, null);
            }
        }

        // Called right after the low flag is set. When the robot is docked and charging it shows
        // the charging hint; otherwise it shows the go-charge hint, but only if a view is
        // attached.
        private void showBatteryLowHint() {
            if ((getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING)
                    && getmDeviceModule().isBatterLow) {
                Toast.makeText(GlobalApplication.instance()
                        , GlobalApplication.instance().getResources().getString(R.string.random_deebot_charging_hint), Toast.LENGTH_SHORT).show();
            } else if (getmDeviceModule().isBatterLow) {
                if (mControllerView != null) {
                    Toast.makeText(GlobalApplication.instance()
                            , GlobalApplication.instance().getResources().getString(R.string.random_deebot_charge_hint), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onActionError(int i, String s, String s1) {
            LogUtil.i(TAG, "=== onActionError=" + i + " " + s + " " + s1);
            // Only code 103 is handled; every other action error is just logged.
            if (i == 103) {
                if (mControllerView != null) {
                    // The display name is the nickname, or, when the nickname is empty or the text
                    // "null", the type name looked up from the JID's domain part. Example:
                    // "id@domain/res" gives "domain". If any step throws, for example when there
                    // is no '@', the name stays empty.
                    String deviceName = "";
                    try {
                        String nickName = getmDeviceInfo().getPrivateData().getNickName();
                        if (TextUtils.isEmpty(nickName) || "null".equalsIgnoreCase(nickName)) {
                            int deviceNameRes = NetConfigDeviceInfo.getDeviceConfigInfo(IOTDeviceType.getEnumFromRealm(getmJID().split("@")[1].split("/")[0]).getCls()).deviceName;
                            deviceName = GlobalApplication.instance().getResources().getString(deviceNameRes);
                        } else {
                            deviceName = nickName;
                        }
                    } catch (Exception e) {
                    }

                    if (mControllerView != null) {
                        mControllerView.onNoticeTip(GlobalApplication.instance().getResources().getString(R.string.random_deebot_occupied, deviceName));
                    }
                }
            }
        }

        @Override
        public void onEvent(EventType eventType) {
            LogUtil.i(TAG, ("=== EcoRobotListener onEvent=") + eventType);
            // Drops the event if a toast was set within the last ten seconds.
            if (toast != null) {
                return;
            }

            // A new Timer is created for each event that is not dropped. It clears the flag and
            // then cancels itself, so its thread ends after one run.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    toast = null;
                    timer.cancel();
                }
            };
            // Scheduled before the event type is checked. An event with no toast, such as
            // SCHED_START_IN_CLEANING, leaves the flag null and so blocks nothing.
            timer.schedule(task, 10 * 1000);

            // A schedule skipped for low battery also raises the model's low flag, which affects
            // the next performGoCharge.
            if (eventType == EventType.SCHED_START_LOW_BATTERY) {
                toast = Toast.makeText(GlobalApplication.instance()
                        , GlobalApplication.instance().getResources().getString(R.string.random_deebot_appointment_cancel_battery), Toast.LENGTH_SHORT);
                getmDeviceModule().setBatterLow(true);
            } else if (eventType == EventType.SCHED_START_IN_BLOCK) {
                toast = Toast.makeText(GlobalApplication.instance()
                        , GlobalApplication.instance().getResources().getString(R.string.random_deebot_appointment_cancel), Toast.LENGTH_SHORT);
            } else if (eventType == EventType.SCHED_START_IN_CLEANING) {

            } else if (eventType == EventType.SCHED_START_IN_ERROR) {
                toast = Toast.makeText(GlobalApplication.instance()
                        , GlobalApplication.instance().getResources().getString(R.string.random_deebot_appointment_cancel_error), Toast.LENGTH_SHORT);
            } else if (eventType == EventType.SCHED_START_IN_IR) {
                toast = Toast.makeText(GlobalApplication.instance()
                        , GlobalApplication.instance().getResources().getString(R.string.random_deebot_appointment_cancel_in_control), Toast.LENGTH_SHORT);
            }
            // Every event leads to at most one toast; types not listed here show nothing.
            if (toast != null) {
                toast.show();
            }
        }

    };

    /**
     * Single model shared by all callbacks and control methods; every update is written here
     * before the view refreshes.
     */
    public CommonDeviceModel getmDeviceModule() {
        return mDeviceModule;
    }

    /**
     * Subclass hook for releasing its resources; nothing in this class calls it.
     */
    public abstract void destroy();

    public String getmJID() {
        return mJID;
    }

    public void setmJID(String mJID) {
        this.mJID = mJID;
    }

    public EcoAllRobot getmRobot() {
        return mRobot;
    }

    public void setmRobot(EcoAllRobot mRobot) {
        this.mRobot = mRobot;
    }

    public Device getmDeviceInfo() {
        return mDeviceInfo;
    }

    public void setmDeviceInfo(Device mDeviceInfo) {
        this.mDeviceInfo = mDeviceInfo;
    }

    /**
     * Throws if mDeviceInfo or its private data has not been set.
     */
    public String getDeviceClass() {
        return mDeviceInfo.getPrivateData().getDeviceClass();
    }

    /**
     * Empty here; subclasses may register mListener or other listeners.
     */
    public void initListener() {

    }

    public IOTDeviceType getmDeviceType() {
        return mDeviceType;
    }

    public void setmDeviceType(IOTDeviceType mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    /**
     * Linear scan of mBottomButtonConfig; an empty array or a null argument returns false.
     */
    public boolean contains(Command command) {
        boolean result = false;
        for (Command item : mBottomButtonConfig) {
            if (item == command) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Same scan over mConsumable. Example: with the defaults, ComponentType.BRUSH returns false
     * and SIDEBRUSH returns true.
     */
    public boolean contains(ComponentType componentType) {
        boolean result = false;
        for (ComponentType item : mConsumable) {
            if (item == componentType) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Sends six independent queries: battery, charge state, errors, clean state, the BLOCK switch
     * and schedules. Each callback writes only its own field and refreshes the view, so no step
     * waits on another's result. Failures are only logged, and the field keeps its old value.
     */
    @Override
    public void getInitData() {
        // Requires mRobot to be set; a null robot throws here before any query is sent.
        mRobot.GetBatteryInfo(new EcoRobotResponseListener<String>() {

            @Override
            public void onResult(String batter) {
                LogUtil.i(TAG, "=== GetBatteryInfo success batter=" + batter);
                getmDeviceModule().mBattery = batter;
                if (mControllerView != null) {
                    mControllerView.refreshUI();
                }
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.e(TAG, "=== GetBatteryInfo  onErr  i=" + i + ",s=" + s);
            }
        });
        mRobot.GetChargeState(new EcoRobotResponseListener<ChargeState>() {
            @Override
            public void onResult(ChargeState chargeStatus) {
                LogUtil.i(TAG, "=== GetChargeState success batter=" + chargeStatus);
                getmDeviceModule().mChargeState = chargeStatus;
                if (mControllerView != null) {
                    mControllerView.refreshUI();
                }
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.e(TAG, "=== GetChargeState  onErr  i=" + i + ",s=" + s);
            }
        });

        // Reuses the standalone error query, so startup errors get the same handling as a manual
        // refresh.
        getErrors();

        mRobot.GetCleanState(new EcoRobotResponseListener<CleanState>() {
            @Override
            public void onResult(CleanState info) {
                if (info == null) {
                    return;
                }

                LogUtil.i(TAG, "=== GetCleanState mCleanState = " + info.type + "\t" + info.status + "\t" + info.speed + "\t" + info.areaSize);
                getmDeviceModule().mCleanState = info;
                if (mControllerView != null) {
                    mControllerView.refreshUI();
                }
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.e(TAG, "=== GetCleanState failure i=" + i + ",s=" + s);
            }
        });
        mRobot.GetOnOff(SwitchType.BLOCK, new EcoRobotResponseListener<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                LogUtil.i(TAG, "=== GetOnOff BLOCK success aBoolean=" + aBoolean);
                // A null switch value keeps the previous do-not-disturb flag rather than treating
                // null as off.
                if (aBoolean != null) {
                    getmDeviceModule().mHasDoNotDisturb = aBoolean;
                }
                if (mControllerView != null) {
                    mControllerView.refreshUI();
                }
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.e(TAG, "=== GetOnOff BLOCK onErr  i=" + i + ",s=" + s);
            }
        });

        // Only the appointment flag is set here; unlike onSched, the stored schedule list is not
        // filled.
        mRobot.GetSched(new EcoRobotResponseListener<ArrayList<Schedule>>() {
            @Override
            public void onResult(ArrayList<Schedule> schedules) {
                LogUtil.i(TAG, ("=== GetSched success schedules.size=") + (schedules != null ? schedules.size() : null));
                if (schedules != null) {
                    getmDeviceModule().mHasAppointment = schedules.size() > 0;
                } else {
                    getmDeviceModule().mHasAppointment = false;
                }

                if (mControllerView != null) {
                    mControllerView.refreshUI();
                }
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.e(TAG, ("=== GetSched  onErr  i=") + i + ",s=" + s);
            }
        });
    }

    /**
     * Pushes the phone's current time and timezone to the robot. Failures are logged, and code 103
     * also shows the same occupied notice as onActionError.
     */
    public void setTime() {
        Calendar calendar = Calendar.getInstance();
        // Epoch seconds, truncated from milliseconds.
        long ts = calendar.getTimeInMillis() / 1000;
        // Despite the name, this is the standard offset in milliseconds, not minutes.
        int minuteTz = calendar.getTimeZone().getRawOffset();
        int dstOffset = calendar.get(Calendar.DST_OFFSET);
        // Standard offset plus daylight offset, divided into whole hours by integer division.
        // Example: 3600000 + 3600000 = 7200000 ms gives 2, and 28800000 + 0 gives 8.
        int tz = (minuteTz + dstOffset) / 3600000;

        LogUtil.i(TAG, "时区----->" + tz);
        mRobot.SetTime(ts, tz, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object o) {
                LogUtil.i(TAG, "=== SetTime success");
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.e(TAG, "=== SetTime  onErr  i=" + i + ",s=" + s);
                // Builds the name exactly as onActionError does; a failed lookup still shows the
                // notice, with an empty name.
                if (i == 103) {
                    if (mControllerView != null) {
                        String deviceName = "";
                        try {
                            String nickName = getmDeviceInfo().getPrivateData().getNickName();
                            if (TextUtils.isEmpty(nickName) || "null".equalsIgnoreCase(nickName)) {
                                int deviceNameRes = NetConfigDeviceInfo.getDeviceConfigInfo(IOTDeviceType.getEnumFromRealm(getmJID().split("@")[1].split("/")[0]).getCls()).deviceName;
                                deviceName = GlobalApplication.instance().getResources().getString(deviceNameRes);
                            } else {
                                deviceName = nickName;
                            }
                        } catch (Exception e) {
                        }

                        if (mControllerView != null) {
                            mControllerView.onNoticeTip(GlobalApplication.instance().getResources().getString(R.string.random_deebot_occupied, deviceName));
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the current error list. Unlike onErr, it tests only the first error's title before
     * forcing STOP, and it never sets the low battery flag.
     */
    public void getErrors() {
        mRobot.GetError(new EcoRobotResponseListener<ArrayList<DeviceErr>>() {
            @Override
            public void onResult(ArrayList<DeviceErr> errorStatus) {
                LogUtil.i(TAG, ("=== GetError=") + errorStatus);
                // A null or empty result keeps the errors stored earlier; the view still
                // refreshes.
                if (errorStatus != null && errorStatus.size() > 0) {
                    // Uses getmDeviceType, so the device type must be set before this result
                    // arrives or it throws.
                    if (!TextUtils.isEmpty(DeviceErrUtil.getErrorTitleString(errorStatus.get(0), getmDeviceType().getCls()))) {
                        getmDeviceModule().mCleanState = new CleanState();
                        getmDeviceModule().mCleanState.type = CleanType.STOP;
                    }
                    getmDeviceModule().setmDeviceError(errorStatus);
                }

                if (mControllerView != null) {
                    mControllerView.refreshUI();
                }
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.e(TAG, "=== GetError  onErr  i=" + i + ",s=" + s);
            }
        });

    }

    // -------- 接下来的是 控制事件
    protected Long mControllerDaley = 3000L;
    /**
     * A single slot holds the repeating move task, so only one direction can repeat at a time.
     * mControllerDaley, 3000 ms, is the gap between repeats.
     */
    protected Runnable runnable = null;

    /**
     * Asks for the status of three components; the context argument is not used.
     */
    @Override
    public void getDataDelay(Context context) {
        mAction.getConsumableStatue(ComponentType.SIDEBRUSH);
        mAction.getConsumableStatue(ComponentType.BRUSH);
        mAction.getConsumableStatue(ComponentType.DUSTCASEHEAP);
    }

    @Override
    public void performAuto(Context context, boolean isChecked, CommonRespListener listener) {
        mAction.performAuto(context, isChecked, listener);
    }

    @Override
    public void performBorder(Context context, boolean isChecked, CommonRespListener listener) {
        mAction.performBorder(context, isChecked, listener);
    }

    @Override
    public void performSingleRoom(Context context, boolean isChecked, CommonRespListener listener) {
        mAction.performSingleRoom(context, isChecked, listener);
    }

    @Override
    public void performSpot(Context context, boolean isChecked, CommonRespListener listener) {
        mAction.performSpot(context, isChecked, listener);
    }

    /**
     * isBatterLow is raised by onChargeState, onErr and onEvent, and cleared only by a charging
     * report, so the confirm path applies only after one of those.
     */
    @Override
    public void performGoCharge(final Context context, final boolean isChecked, final CommonRespListener listener) {
        // Already charging shows a toast and sends nothing. Returning on low battery first asks
        // for confirmation when a view is attached, and every other state sends the command
        // directly.
        if (getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) {
            Toast.makeText(context, context.getString(R.string.random_deebot_already_incharge), Toast.LENGTH_SHORT).show();
        } else if (getmDeviceModule().mChargeState == ChargeState.GOING && getmDeviceModule().isBatterLow && mControllerView != null) {
            mControllerView.showDialogMsg("", context.getString(R.string.random_deebot_confirm_go_charge), context.getResources().getString(R.string.determine),
                    context.getResources().getString(R.string.random_deebot_btn_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On confirm, mAction is rebuilt for this device before the charge
                            // command is sent.
                            mAction = ActionCommon.createState(CommonDevice.this);
                            mAction.performGoCharge(context, isChecked, listener);
                        }
                    },
                    new View.OnClickListener() {
                        // Cancel sends nothing and leaves all state unchanged.
                        @Override
                        public void onClick(View v) {

                        }
                    });
        } else {
            mAction.performGoCharge(context, isChecked, listener);
        }
    }

    /**
     * Strong and standard share one speed command; standard passes the inverted flag, so checking
     * standard acts like unchecking strong.
     */
    @Override
    public void performStrong(Context context, boolean isChecked, CommonRespListener listener) {
        mAction.performCleanSpeed(context, isChecked, listener);
    }

    @Override
    public void performStandard(Context context, boolean isChecked, CommonRespListener listener) {
        mAction.performCleanSpeed(context, !isChecked, listener);
    }

    /**
     * Acts as a toggle: if the model shows any cleaning mode, it pauses; otherwise, including a
     * null clean state, it starts.
     */
    @Deprecated
    public void performCenter(Context context, final boolean isChecked, final CommonRespListener listener) {
        // STOP and any type not listed here fall through to start.
        if (getmDeviceModule().mCleanState != null && (getmDeviceModule().mCleanState.type == CleanType.BORDER
                || getmDeviceModule().mCleanState.type == CleanType.AUTO
                || getmDeviceModule().mCleanState.type == CleanType.SPOT
                || getmDeviceModule().mCleanState.type == CleanType.SINGLE_ROOM
                || getmDeviceModule().mCleanState.type == CleanType.SPOT_AREA)) {
            mAction.performPause(context, isChecked, listener);
        } else {
            mAction.performStart(context, isChecked, listener);
        }
    }

    /**
     * Backward is sent once and does not repeat. It also cancels any forward or turn repeat, but
     * unlike those it leaves the model's states unchanged.
     */
    @Override
    public void performBottom(final Context context, final Handler handler) {
        if (checkCouldOp(context)) {
            // Calls handler without a null check, unlike the other move methods, so a null handler
            // throws only when a repeat task exists.
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }
            mAction.moveBackward(context);
        }
    }

    /**
     * Starts a repeating forward move. The first command goes out as soon as the handler runs the
     * task, and then again every mControllerDaley ms until performStop or another move removes it.
     */
    @Override
    public void performTop(final Context context, final Handler handler) {
        if (checkCouldOp(context)) {
            if (handler == null) {
                return;
            }

            // Removes any earlier repeat first, so switching direction never leaves two tasks
            // posting moves.
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }

            // The task reposts itself, so removeCallbacks on this same instance is the only way to
            // end the loop.
            runnable = new Runnable() {
                @Override
                public void run() {
                    mAction.moveForward(context);
                    handler.postDelayed(this, mControllerDaley);
                }
            };
            handler.post(runnable);

            // The model is marked as stopped and off the dock right away, so the view does not
            // keep showing cleaning or charging while the robot is moved by hand.
            getmDeviceModule().setmCleanState(new CleanState());
            getmDeviceModule().getmCleanState().type = CleanType.STOP;
            mDeviceModule.setmChargeState(ChargeState.UNKNOWN);
        }
    }

    /**
     * Same repeat pattern as performTop, sending left turns.
     */
    @Override
    public void performLeft(final Context context, final Handler handler) {
        if (checkCouldOp(context)) {
            if (handler == null) {
                return;
            }

            if (runnable != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }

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
    }

    /**
     * Same repeat pattern as performTop, sending right turns.
     */
    @Override
    public void performRight(final Context context, final Handler handler) {
        if (checkCouldOp(context)) {
            if (handler == null) {
                return;
            }

            if (runnable != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }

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
    }


    /**
     * Ends any repeating move. The stop command is skipped when releasing the backward button,
     * since backward was only sent once.
     */
    @Override
    public void performStop(Context context, Handler handler, boolean isBottom) {
        if (handler == null) {
            return;
        }

        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
        if (!isBottom) {
            mAction.moveStop(context);
        }
    }


    /**
     * Returns true the first time it is asked for a given user, device, component and type, and
     * records that answer; later calls return false until resetConsumablesDialogLog runs. Example:
     * type 1 returns true and then false.
     */
    public boolean needShowConsumablesDialog(ComponentType componentType, int type) {
        if (componentType == null) {
            return false;
        }

        boolean result = false;
        // Name of the preferences file; each entry's key is built from the user id, JID, component
        // value and type.
        final String KEY_EXCHANGE_HINT = "rconsumables_dialog_hint";
        String userId = GlobalInfo.getInstance().getIOTUserId();

        SharedPreferences sp = GlobalApplication.instance().getSharedPreferences(KEY_EXCHANGE_HINT, Context.MODE_PRIVATE);

        // The parts are joined with no separator, so different combinations can produce the same
        // key.
        if (sp.getBoolean(userId + getmJID() + componentType.getValue() + type, false)) {
            result = false;
        } else {
            result = true;
            // apply() writes in the background; the in-memory value changes at once, so an
            // immediate second call already sees true.
            sp.edit().putBoolean(userId + getmJID() + componentType.getValue() + type, true).apply();
        }
        return result;
    }

    /**
     * Clears the record only for types 1 and 2, so the dialog can show again for those types;
     * other type values keep their record.
     */
    public void resetConsumablesDialogLog(ComponentType componentType) {
        final String KEY_EXCHANGE_HINT = "rconsumables_dialog_hint";
        String userId = GlobalInfo.getInstance().getIOTUserId();

        SharedPreferences sp = GlobalApplication.instance().getSharedPreferences(KEY_EXCHANGE_HINT, Context.MODE_PRIVATE);

        sp.edit().putBoolean(userId + getmJID() + componentType.getValue() + 1, false).apply();
        sp.edit().putBoolean(userId + getmJID() + componentType.getValue() + 2, false).apply();
    }


    /**
     * Repeating task for testHelper, held apart from the move task so the two never cancel each
     * other.
     */
    private Runnable helperRunnable;

    /**
     * Polls the robot's clock every ten seconds and writes its timezone and local time into the
     * given view until stopTestHelper runs; calling it again restarts the loop.
     */
    public void testHelper(final Context context, final Handler handler, final TextView textView) {
        if (handler == null) {
            return;
        }

        if (helperRunnable != null) {
            handler.removeCallbacks(helperRunnable);
            helperRunnable = null;
        }
        helperRunnable = new Runnable() {
            @Override
            public void run() {

                mRobot.GetTime(new EcoRobotResponseListener<DeviceTime>() {
                    @Override
                    public void onResult(DeviceTime time) {
                        LogUtil.i(TAG, "=== GetTime onResult  tz:" + time.tz + " time:" + time.time);

                        // The device time is in seconds, so it is scaled to milliseconds, as a
                        // long, before formatting.
                        textView.setText("tz:" + time.tz + " time:" + CleanLogAdapter.dateFormater(time.time * 1000L, "yyyy-MM-dd HH:mm"));
                    }

                    @Override
                    public void onErr(int i, String s) {
                        LogUtil.e(TAG, "=== GetTime  onErr  i=" + i + ",s=" + s);
                    }
                });

                // Reposted whether or not the query succeeds, so polling goes on after errors.
                handler.postDelayed(this, 10 * 1000);
            }
        };
        handler.post(helperRunnable);
    }

    /**
     * Removes only the current polling task; the context argument is not used.
     */
    public void stopTestHelper(final Context context, final Handler handler) {
        if (handler == null) {
            return;
        }
        if (helperRunnable != null) {
            handler.removeCallbacks(helperRunnable);
            helperRunnable = null;
        }
    }

    /**
     * Always true here, so all move commands go through unless a subclass overrides this.
     */
    public boolean checkCouldOp(Context context) {
        return true;
    }

}
