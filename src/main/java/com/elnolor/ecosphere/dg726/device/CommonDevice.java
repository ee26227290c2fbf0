/*
 * Links a cleaning robot to its controller screen: it reads the robot's state at startup, takes in
 * pushed reports, and turns screen commands into robot actions. State arrives two ways.
 * getInitData sends one-off queries, and mListener receives callbacks. Both write into the
 * CommonDeviceModel in mDeviceModule and then ask mControllerView to refresh or show tips.
 * Commands go the other way: the perform methods check the model's charge state and low-battery
 * flag, then hand the command to the ActionCommon in mAction. Manual moves share one repeating
 * runnable on a caller-supplied Handler, so performStop (or another move) is what ends a move.
 * mRobot, mDeviceType and usually mControllerView must be set before queries run or reports
 * arrive.
 */
package com.elnolor.ecosphere.dg726.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.dg726.DeviceErrUtil;
import com.elnolor.ecosphere.dg726.Utils;
import com.elnolor.ecosphere.dg726.helper.ActionCommon;
import com.elnolor.ecosphere.dg726.helper.Command;
import com.elnolor.ecosphere.dg726.helper.CommonRespListener;
import com.elnolor.ecosphere.dg726.helper.ControllerContact;
import com.elnolor.ecosphere.dg726.helper.DeviceDataChangedListener;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.netconfig.NetConfigDeviceInfo;
import com.elnolor.ecosphere.randomdeebot.ui.CleanLogAdapter;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.ChargeGoingReason;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanStartReason;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanStopReason;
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
import java.util.Iterator;
import java.util.TimeZone;
import java.util.TimerTask;

/**
 * Subclasses must implement destroy and may replace the button and consumable arrays. Views talk
 * to it only through the ControllerContact.Presenter interface.
 */
public abstract class CommonDevice implements ControllerContact.Presenter {
    /**
     * 打印log所用tag
     */
    protected static final String TAG = "CommonDevice";

    /**
     * Device address string. showPermissionHint takes the realm from it by splitting at "@" and
     * then "/" (for "a@b/c" the realm is "b"). needShowConsumablesDialog builds its preference
     * keys from it.
     */
    protected String mJID;
    /**
     * Created with the object, so it is never null. Every callback and query result writes here,
     * and the perform guards read the charge state and low-battery flag from here.
     */
    protected CommonDeviceModel mDeviceModule = new CommonDeviceModel();
    /**
     * May be null. Every listener callback and query result checks it before use. performAuto's
     * and performBorder's IDLE branches, performSingleRoom, performSpot, performGoCharge and
     * checkCouldOp call it without a check, so it must be set before the user can trigger those.
     */
    protected ControllerContact.View mControllerView;
    /**
     * getInitData, getError and testHelper call this directly, so it must be assigned before any
     * of them runs.
     */
    protected EcoAllRobot mRobot;
    /**
     * getDeviceClass dereferences it and its private data with no null check. showPermissionHint
     * reads it inside a try block instead.
     */
    protected Device mDeviceInfo;

    public ControllerContact.View getmControllerView() {
        return mControllerView;
    }

    public void setmControllerView(ControllerContact.View mControllerView) {
        this.mControllerView = mControllerView;
    }

    public CommonDeviceModel getmDeviceModule() {
        return mDeviceModule;
    }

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
     * Needs mDeviceInfo and its private data to be set, or the chained calls throw.
     */
    public String getDeviceClass() {
        return mDeviceInfo.getPrivateData().getDeviceClass();
    }

    /**
     * Error filtering in onErr, GetError and getError calls getCls() on this type, so it must be
     * set before error reports arrive.
     */
    protected IOTDeviceType mDeviceType;

    public IOTDeviceType getmDeviceType() {
        return mDeviceType;
    }

    public void setmDeviceType(IOTDeviceType mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    /**
     * Java runs field initializers in textual order. When createState receives this, the fields
     * declared further down (the two arrays, mListener, runnable, mControllerDaley,
     * helperRunnable) still hold null. performGoCharge and checkCouldOp later replace this with a
     * fresh instance.
     */
    protected ActionCommon mAction = ActionCommon.createState(this);

    /**
     * Scans whichever array mBottomButtonConfig holds now, so a subclass that reassigns it changes
     * the answer. Identity comparison is enough for enum constants. An empty array gives false.
     */
    public boolean contains(Command command) {
        for (Command commandIn : mBottomButtonConfig) {
            if (commandIn == command) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same linear scan over mConsumable. With the defaults, BRUSH gives false even though
     * getInitData still asks for the brush lifespan.
     */
    public boolean contains(ComponentType componentType) {
        for (ComponentType componentTypeIn : mConsumable) {
            if (componentTypeIn == componentType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Default bottom-bar commands. The field is protected and not final, so a subclass can swap in
     * its own set, and contains(Command) checks against it.
     */
    protected Command[] mBottomButtonConfig = new Command[]{
            Command.AUTO,
            Command.BORDER,
            Command.FIXED,
            Command.CHARGE
    };
    /**
     * Default consumable list read by contains(ComponentType). It does not limit which lifespans
     * getInitData or getDataDelay request.
     */
    protected ComponentType[] mConsumable = new ComponentType[]{
            ComponentType.SIDEBRUSH,
            ComponentType.DUSTCASEHEAP
    };

    /**
     * Pushed robot reports. Each handler updates the shared model first and then tells the view.
     * Only onWaterBoxInfo and onErr also call the DeviceDataChangedListener superclass.
     */
    protected EcoRobotListener mListener = new DeviceDataChangedListener() {
        // Holds the toast made for the last accepted onEvent. While it is non-null, further events
        // are dropped, so at most one event toast appears per 10-second window.
        private Toast toast;
        // Bound to the main looper, so the reset that clears toast always runs on the main thread
        // whatever thread the event arrived on.
        private final Handler toastHandler = new Handler(Looper.getMainLooper());
        @Override
        public void offLine() {
            LogUtil.i(TAG, "=== offLine");
            if (mControllerView != null) {
                mControllerView.onOffline();
            }
        }

        @Override
        public void onBatteryInfo(String s) {
            LogUtil.i(TAG, "=== EcoRobotListener onBatteryInfo=" + s);
            // The battery value is stored as the raw string from the robot, with no parsing.
            getmDeviceModule().mBattery = s;
            if (mControllerView != null) {
                mControllerView.refreshUI();
            }
        }

        @Override
        public void onWaterBoxInfo(String s) {
            // The superclass runs first, then the view receives the same string. The model is not
            // touched here.
            super.onWaterBoxInfo(s);
            if (mControllerView != null) {
                mControllerView.onWaterBoxInfo(s);
            }
        }

        @Override
        public void onPowerOff(String s, PowerOffReason powerOffReason) {
            LogUtil.i(TAG, "=== onPowerOff=" + s);
            // Only shows the battery-empty toast. The model is not changed and the view is not
            // refreshed.
            Toast.makeText(GlobalApplication.instance(), GlobalApplication.instance().getResources().getString(R.string.random_deebot_battery_empty), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onChargeState(ChargeState chargeState, ChargeGoingReason reason) {
            LogUtil.i(TAG, "=== EcoRobotListener 状态--->" + chargeState + " 回冲原因--->" + reason);
            // While heading to the dock or charging, the stored clean state is replaced by a fresh
            // STOP state and the water box level is set to -1. The UI then cannot show a cleaning
            // mode and a charge mode together.
            getmDeviceModule().mChargeState = chargeState;
            if (chargeState == ChargeState.GOING || chargeState == ChargeState.SLOT_CHARGING || chargeState == ChargeState.WIRE_CHARGING) {
                getmDeviceModule().setmCleanState(new CleanState());
                getmDeviceModule().getmCleanState().type = CleanType.STOP;
                getmDeviceModule().setmWalterBoxLevel(-1);
            }

            // BLOCK_START shows its own fixed message whatever the charge state.
            if (reason == ChargeGoingReason.BLOCK_START) {
                Toast.makeText(GlobalApplication.instance(), GlobalApplication.instance().getResources().getString(R.string.dg726_wuRaoTime_huiChong), Toast.LENGTH_SHORT).show();
            }
            // The low-battery flag is set only for GOING with LOW_BATTERY and cleared only on slot
            // or wire charging. Other states leave it alone, so GOING+LOW_BATTERY then IDLE keeps
            // it true, and a later SLOT_CHARGING clears it.
            if (chargeState == ChargeState.GOING && reason == ChargeGoingReason.LOW_BATTERY) {
                Toast.makeText(GlobalApplication.instance(), GlobalApplication.instance().getResources().getString(R.string.random_deebot_go_charge), Toast.LENGTH_SHORT).show();
                getmDeviceModule().setBatterLow(true);
            }
            if (chargeState == ChargeState.SLOT_CHARGING || chargeState == ChargeState.WIRE_CHARGING) {
                getmDeviceModule().setBatterLow(false);
            }
            if (mControllerView != null) {
                mControllerView.refreshUI();
            }
        }

        @Override
        public void onLifeSpan(ComponentLifespan componentLifespan) {
            LogUtil.i(TAG, "===> GetLifeSpan----->" + componentLifespan.type + " " + componentLifespan.left + componentLifespan.total);
            // If total is 0, life stays 0, which sends the component to the time-out list.
            // Otherwise the percentage decides the band: a value of 3 lands in due (1 to 5), 0 or
            // below in time-out, and 6 or more clears it from both lists.
            int life = 0;
            // These local lists hold only the one reported component, so updateErrorTip gets at
            // most one item. The accumulated state lives in the model's lists.
            ArrayList<ComponentType> due = new ArrayList<>();
            ArrayList<ComponentType> timeOut = new ArrayList<>();
            if (componentLifespan.total != 0) {
                life = Utils.getPercent(componentLifespan.left, componentLifespan.total);
            }
            if (life <= 0) {
                // Removing the type from the other model list keeps a component from sitting in
                // both the due and time-out lists.
                getmDeviceModule().addConsmable(getmDeviceModule().getmConsumableTimeOut(), componentLifespan.type);
                getmDeviceModule().getmConsumableDue().remove(componentLifespan.type);
                timeOut.add(componentLifespan.type);
            } else if (life <= 5) {
                getmDeviceModule().addConsmable(getmDeviceModule().getmConsumableDue(), componentLifespan.type);
                getmDeviceModule().getmConsumableTimeOut().remove(componentLifespan.type);
                due.add(componentLifespan.type);
            } else {
                getmDeviceModule().getmConsumableTimeOut().remove(componentLifespan.type);
                getmDeviceModule().getmConsumableDue().remove(componentLifespan.type);
            }
            if (mControllerView != null) {
                mControllerView.updateErrorTip(null, due, timeOut);
            }
        }

        @Override
        public void onCleanReport(CleanState cleanState) {
            // A null report is dropped before anything in the model changes.
            if (cleanState == null) {
                return;
            }
            LogUtil.i(TAG, "=== EcoRobotListener onCleanReport  = " + cleanState.type + "\t" + cleanState.status + "\t" + cleanState.speed + "\t" + cleanState.areaSize + "\t" + cleanState.startReason);
            getmDeviceModule().mCleanState = cleanState;
            // Any of these clean types resets the charge state to UNKNOWN. The perform guards then
            // stop matching a charging or going state until a new charge report arrives. Types not
            // listed leave the charge state as it was.
            if (cleanState.type == CleanType.AUTO || cleanState.type == CleanType.SINGLE_ROOM
                    || cleanState.type == CleanType.SPOT || cleanState.type == CleanType.SPOT_AREA
                    || cleanState.type == CleanType.BORDER || cleanState.type == CleanType.STOP) {
                getmDeviceModule().setmChargeState(ChargeState.UNKNOWN);
            }
            // STOP also clears the water box level, matching what onChargeState does when charging
            // starts.
            if (cleanState.type == CleanType.STOP) {
                getmDeviceModule().setmWalterBoxLevel(-1);
            }
            if (mControllerView != null) {
                mControllerView.refreshUI();
            }
            // Toasts come after the refresh. A report whose start reason is scheduled and whose
            // stop reason is CLEAN_SUCCESSFUL shows both.
            if (cleanState.startReason == CleanStartReason.APP_SCHED || cleanState.startReason == CleanStartReason.DEVICE_SCHED) {
                Toast.makeText(GlobalApplication.instance(), GlobalApplication.instance().getResources().getString(R.string.random_deebot_appointment_start), Toast.LENGTH_SHORT).show();
            }
            if (cleanState.stopReason == CleanStopReason.CLEAN_SUCCESSFUL) {
                Toast.makeText(GlobalApplication.instance(), GlobalApplication.instance().getResources().getString(R.string.dg726_successful_clean), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSched(ArrayList<Schedule> schedules) {
            if (schedules != null) {
                LogUtil.i(TAG, "===> onSched =" + schedules.size());
            } else {
                LogUtil.i(TAG, "=== onSched=" + schedules);
            }
            // Null and empty both mean no appointments. Otherwise the model's list is cleared and
            // refilled with this report's elements, so it holds only the latest set.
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
        public void onErr(ArrayList<DeviceErr> deviceErrs) {
            super.onErr(deviceErrs);
            LogUtil.i(TAG, "WWWWWWWWWWW主机上报 1  === === onErr=" + deviceErrs);
            String errStr = "";
            // Errors whose title for this device class is empty are removed from the caller's list
            // in place. Removing through the iterator avoids the ConcurrentModificationException a
            // for-each removal would throw. errStr only records whether any titled error remains.
            if (deviceErrs != null && deviceErrs.size() > 0) {
                Iterator<DeviceErr> iterator = deviceErrs.iterator();
                while (iterator.hasNext()) {
                    DeviceErr errorCode = iterator.next();
                    if (TextUtils.isEmpty(DeviceErrUtil.getErrorTitleString(errorCode,
                            getmDeviceType().getCls()))) {
                        iterator.remove();
                        continue;
                    }
                    errStr += DeviceErrUtil.getErrorTitleString(errorCode, getmDeviceType().getCls());

                }
                // At least one titled error forces a STOP clean state and an IDLE charge state, so
                // the UI stops showing a mode the robot has left.
                if (!TextUtils.isEmpty(errStr)) {
                    getmDeviceModule().mCleanState = new CleanState();
                    getmDeviceModule().mCleanState.type = CleanType.STOP;
                    getmDeviceModule().setmChargeState(ChargeState.IDLE);
                }
                // Only the filtered list is stored. A null or empty report skips this block, so
                // the previously stored errors stay and are sent to updateErrorTip again below.
                getmDeviceModule().setmDeviceError(deviceErrs);

                // Scans in list order. BATTERY_LOW sets the flag, shows the hint and ends the
                // scan. NO_ERROR starts a fresh getError query. NO_ERROR only reaches this loop if
                // DeviceErrUtil gave it a non-empty title.
                for (DeviceErr deviceErr : deviceErrs) {
                    if (deviceErr == DeviceErr.BATTERY_LOW) {
                        getmDeviceModule().setBatterLow(true);
                        showBatteryLowHint();
                        break;
                    } else if (deviceErr == DeviceErr.NO_ERROR) {
                        getError();
                    }
                }

            }
            if (mControllerView != null) {
                mControllerView.updateErrorTip(getmDeviceModule().getmDeviceError(), null, null);
            }
        }

        // Branches are tested in order and the first match wins. Charging with low battery gives a
        // toast. GOING with low battery gives the go-charge dialog. Cleaning while GOING gives the
        // same dialog. Low battery in any other state gives the charge-hint dialog. The dialog
        // branches need the view.
        private void showBatteryLowHint() {
            if ((getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING
                    || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING)
                    && getmDeviceModule().isBatterLow) {

                Toast.makeText(GlobalApplication.instance(),
                        GlobalApplication.instance().getResources()
                                .getString(R.string.random_deebot_charging_hint),
                        Toast.LENGTH_SHORT).show();
            } else if (getmDeviceModule().isBatterLow && mControllerView != null
                    && getmDeviceModule().getmChargeState() == ChargeState.GOING) {
                mControllerView.showDialogMsg("", GlobalApplication.instance()
                                .getResources().getString(R.string.random_deebot_go_charge),
                        GlobalApplication.instance().getResources()
                                .getString(R.string.random_deebot_btn_known), null, null, null);
            } else if (getmDeviceModule().isCleaning() && mControllerView != null
                    && getmDeviceModule().getmChargeState() == ChargeState.GOING) {
                mControllerView.showDialogMsg("", GlobalApplication.instance()
                                .getResources().getString(R.string.random_deebot_go_charge),
                        GlobalApplication.instance().getResources()
                                .getString(R.string.random_deebot_btn_known), null, null, null);
            } else if (getmDeviceModule().isBatterLow && mControllerView != null) {
                mControllerView.showDialogMsg("", GlobalApplication.instance()
                                .getResources().getString(R.string.random_deebot_charge_hint),
                        GlobalApplication.instance().getResources()
                                .getString(R.string.random_deebot_btn_known), null, null, null);

            }
        }

        @Override
        public void onActionError(int i, String s, String s1) {
            LogUtil.i(TAG, "=== onActionError=" + i + " " + s + " " + s1);
            // Action failures only reach the user through showPermissionHint, which reacts to code
            // 103 alone.
            showPermissionHint(i);
        }

        @Override
        public void onEvent(EventType eventType) {
            LogUtil.i(TAG, "=== EcoRobotListener onEvent=" + eventType);
            // Returning early leaves the event unshown. It is only logged above.
            if (toast != null) return;
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    toast = null;
                }
            };
            // Each accepted event posts its reset to the main thread's handler. Events that make no
            // toast, such as SCHED_START_IN_BLOCK, still schedule a reset but leave the field null,
            // so they never block the next event.
            toastHandler.postDelayed(timerTask, 10000);

            // Besides its toast, this event sets the low-battery flag that the perform guards
            // read.
            if (eventType == EventType.SCHED_START_LOW_BATTERY) {
                toast = Toast.makeText(GlobalApplication.instance(),
                        GlobalApplication.instance().getResources()
                                .getString(R.string.random_deebot_appointment_cancel_battery),
                        Toast.LENGTH_SHORT);
                getmDeviceModule().setBatterLow(true);
            } else if (eventType == EventType.SCHED_START_IN_BLOCK) {
                //no op
            } else if (eventType == EventType.SCHED_START_IN_CLEANING) {
                toast = Toast.makeText(GlobalApplication.instance(),
                        GlobalApplication.instance().getResources()
                                .getString(R.string.random_deebot_appointment_start),
                        Toast.LENGTH_SHORT);
            } else if (eventType == EventType.SCHED_START_IN_ERROR) {
                toast = Toast.makeText(GlobalApplication.instance(),
                        GlobalApplication.instance().getResources()
                                .getString(R.string.random_deebot_appointment_cancel_error),
                        Toast.LENGTH_SHORT);
            } else if (eventType == EventType.SCHED_START_IN_IR) {
                toast = Toast.makeText(GlobalApplication.instance(),
                        GlobalApplication.instance().getResources()
                                .getString(R.string.random_deebot_appointment_cancel_in_control),
                        Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.show();
            }
        }
    };

    public abstract void destroy();

    public void initListener() {

    }

    /**
     * Starts independent asynchronous queries. Each reply writes its own model field and refreshes
     * by itself, so the screen fills in as replies arrive. A failed query only logs, except for
     * battery and SetTime, which may show the occupied notice.
     */
    @Override
    public void getInitData() {
        mRobot.GetBatteryInfo(new EcoRobotResponseListener<String>() {
            @Override
            public void onResult(String s) {
                LogUtil.i(TAG, "=== GetBatteryInfo success batter=" + s);
                getmDeviceModule().mBattery = s;
                if (mControllerView != null) {
                    mControllerView.refreshUI();
                }
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.e(TAG, "=== GetBatteryInfo  onErr  i=" + i + ",s=" + s);
                // Passes the failure code on so that code 103 shows the device-occupied notice.
                showPermissionHint(i);
            }
        });
        mRobot.GetChargeState(new EcoRobotResponseListener<ChargeState>() {
            @Override
            public void onResult(ChargeState chargeState) {
                LogUtil.i(TAG, "=== GetChargeState success batter=" + chargeState);
                getmDeviceModule().mChargeState = chargeState;
                if (mControllerView != null) {
                    mControllerView.refreshUI();
                }
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.e(TAG, "=== GetChargeState  onErr  i=" + i + ",s=" + s);
            }
        });
        mRobot.GetCleanState(new EcoRobotResponseListener<CleanState>() {
            @Override
            public void onResult(CleanState cleanState) {
                // A null result leaves the stored clean state as it was.
                if (cleanState == null) {
                    return;
                }
                LogUtil.i(TAG, "=== GetCleanState mCleanState = " + cleanState.type + "\t" + cleanState.status + "\t" + cleanState.speed + "\t" + cleanState.areaSize);
                getmDeviceModule().mCleanState = cleanState;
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
                // A null reply keeps the previous do-not-disturb value but still refreshes.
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
        LogUtil.i(TAG, "时区----->" + TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60));
        Calendar rightNow = Calendar.getInstance();
        long time = rightNow.getTimeInMillis();
        // Converts milliseconds to whole seconds since the epoch for SetTime.
        time = time / 1000;
        // The offset is in whole hours, daylight saving included. Integer division truncates: raw
        // 3 600 000 plus DST 3 600 000 gives 7 200 000 / 3 600 000 = 2. A +5:30 zone (19 800 000)
        // gives 5.
        int offset = (rightNow.getTimeZone().getRawOffset() + rightNow.get(Calendar.DST_OFFSET)) / (1000 * 60 * 60);
        mRobot.SetTime(time, offset, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object o) {
                LogUtil.i(TAG, "=== SetTime success");
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.e(TAG, "=== SetTime  onErr  i=" + i + ",s=" + s);
                // Only code 103 leads to a user-visible notice. Other failures are just logged.
                if (i == 103) {
                    if (mControllerView != null) {
                        showPermissionHint(i);
                    }
                }
            }
        });

        mRobot.GetSched(new EcoRobotResponseListener<ArrayList<Schedule>>() {
            @Override
            public void onResult(ArrayList<Schedule> schedules) {
                LogUtil.i(TAG, "=== GetSched success schedules.size=" + (schedules == null ? 0 : schedules.size()));
                if (schedules != null) {
                    // Unlike onSched, this reply sets only the appointment flag and leaves the
                    // model's schedule list unchanged.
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
                LogUtil.e(TAG, "=== GetSched  onErr  i=" + i + ",s=" + s);
            }
        });

        // Uses the same title-based filtering as onErr. A titled error forces STOP but does not
        // touch the charge state or the low-battery hint.
        mRobot.GetError(new EcoRobotResponseListener<ArrayList<DeviceErr>>() {
            @Override
            public void onResult(ArrayList<DeviceErr> deviceErrs) {
                LogUtil.i(TAG, "WWWWWWWWWWW 1  === GetError=" + deviceErrs);
                String errStr = "";
                if (deviceErrs != null && deviceErrs.size() > 0) {
                    Iterator<DeviceErr> iterator = deviceErrs.iterator();
                    while (iterator.hasNext()) {
                        DeviceErr errorCode = iterator.next();
                        if (TextUtils.isEmpty(DeviceErrUtil.getErrorTitleString(errorCode,
                                getmDeviceType().getCls()))) {
                            iterator.remove();
                            continue;
                        }
                        errStr += DeviceErrUtil.getErrorTitleString(errorCode, getmDeviceType().getCls());

                    }
                    if (!TextUtils.isEmpty(errStr)) {
                        getmDeviceModule().mCleanState = new CleanState();
                        getmDeviceModule().mCleanState.type = CleanType.STOP;
                    }
                    getmDeviceModule().setmDeviceError(deviceErrs);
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
        mRobot.GetWaterBoxInfo(new EcoRobotResponseListener<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                if (mControllerView != null) {
                    // The Boolean becomes "1" or "0", so the view gets the same String form as the
                    // pushed onWaterBoxInfo. The model is not updated.
                    mControllerView.onWaterBoxInfo(aBoolean ? "1" : "0");
                }
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.e(TAG, "=== GetError  onErr  i=" + i + ",s=" + s);
            }
        });

        // Double-brace initialization builds a three-item list through an anonymous ArrayList
        // subclass. Each type gets its own query below.
        ArrayList<ComponentType> componentTypes = new ArrayList<ComponentType>() {{
            add(ComponentType.BRUSH);
            add(ComponentType.SIDEBRUSH);
            add(ComponentType.DUSTCASEHEAP);
        }};
        for (int index = 0; index < componentTypes.size(); index++) {
            // Copied into a final local so the anonymous listener can name the type in its error
            // log.
            final ComponentType type = componentTypes.get(index);
            mRobot.GetLifeSpan(type, new EcoRobotResponseListener<ComponentLifespan>() {
                @Override
                public void onResult(ComponentLifespan componentLifespan) {
                    // Same banding as onLifeSpan: total 0 or life 0 or below means time-out, 1 to
                    // 5 means due, anything higher clears the component from both lists.
                    LogUtil.i(TAG, "===> GetLifeSpan----->" + componentLifespan.type + " " + componentLifespan.left + componentLifespan.total);
                    int life = 0;
                    ArrayList<ComponentType> due = new ArrayList<>();
                    ArrayList<ComponentType> timeOut = new ArrayList<>();
                    if (componentLifespan.total != 0) {
                        life = Utils.getPercent(componentLifespan.left, componentLifespan.total);
                    }
                    if (life <= 0) {
                        getmDeviceModule().addConsmable(getmDeviceModule().getmConsumableTimeOut(),
                                componentLifespan.type);
                        getmDeviceModule().getmConsumableDue().remove(componentLifespan.type);
                        timeOut.add(componentLifespan.type);
                    } else if (life <= 5) {
                        getmDeviceModule().addConsmable(getmDeviceModule().getmConsumableDue(),
                                componentLifespan.type);
                        getmDeviceModule().getmConsumableTimeOut().remove(componentLifespan.type);
                        due.add(componentLifespan.type);
                    } else {
                        getmDeviceModule().getmConsumableTimeOut().remove(componentLifespan.type);
                        getmDeviceModule().getmConsumableDue().remove(componentLifespan.type);
                    }
                    if (mControllerView != null) {
                        mControllerView.updateErrorTip(null, due, timeOut);
                    }

                }

                @Override
                public void onErr(int i, String s) {
                    LogUtil.i(TAG, "===> GetLifeSpan错误 " + type + " i-------->" + i + "s-------->" + s);
                }
            });
        }
    }


    /**
     * Reloads the error list. onErr calls this when a report contains NO_ERROR. It filters the
     * same way as the startup query, and an empty or null reply keeps the stored errors.
     */
    public void getError() {
        mRobot.GetError(new EcoRobotResponseListener<ArrayList<DeviceErr>>() {
            @Override
            public void onResult(ArrayList<DeviceErr> deviceErrs) {
                LogUtil.i(TAG, "WWWWWWWWWWW 2  === GetError=" + deviceErrs);
                String errStr = "";
                if (deviceErrs != null && deviceErrs.size() > 0) {
                    Iterator<DeviceErr> iterator = deviceErrs.iterator();
                    while (iterator.hasNext()) {
                        DeviceErr errorCode = iterator.next();
                        if (TextUtils.isEmpty(DeviceErrUtil.getErrorTitleString(errorCode,
                                getmDeviceType().getCls()))) {
                            iterator.remove();
                            continue;
                        }
                        errStr += DeviceErrUtil.getErrorTitleString(errorCode, getmDeviceType().getCls());

                    }
                    if (!TextUtils.isEmpty(errStr)) {
                        getmDeviceModule().mCleanState = new CleanState();
                        getmDeviceModule().mCleanState.type = CleanType.STOP;
                    }
                    getmDeviceModule().setmDeviceError(deviceErrs);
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

    /**
     * Hands the consumable-status requests to the current action object. The context parameter is
     * not used.
     */
    @Override
    public void getDataDelay(Context context) {
        mAction.getConsumableStatue(ComponentType.SIDEBRUSH);
        mAction.getConsumableStatue(ComponentType.BRUSH);
        mAction.getConsumableStatue(ComponentType.DUSTCASEHEAP);
    }

    //----------------------------- 底盘相关 -------------------------------------//
    @Override
    public void performAuto(final Context context, final boolean isUserAction,
                            final CommonRespListener mListener) {
        // Guards are checked in order. Charging with low battery gives a toast. GOING with low
        // battery gives another toast. IDLE with low battery gives a dialog. Without the
        // low-battery flag, or in any other state such as UNKNOWN, the command goes through to
        // mAction.
        if ((getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING
                || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) && getmDeviceModule().isBatterLow) {
            Toast.makeText(context, context.getString(
                    R.string.random_deebot_charging_hint),
                    Toast.LENGTH_SHORT).show();
        } else if (getmDeviceModule().mChargeState == ChargeState.GOING && getmDeviceModule().isBatterLow) {
            Toast.makeText(context, context.getString(
                    R.string.random_deebot_go_charge),
                    Toast.LENGTH_SHORT).show();
        } else if (getmDeviceModule().mChargeState == ChargeState.IDLE && getmDeviceModule().isBatterLow) {
            // This branch uses mControllerView with no null check.
            mControllerView.showDialogMsg("", GlobalApplication.instance()
                            .getResources().getString(R.string.random_deebot_charge_hint),
                    GlobalApplication.instance().getResources()
                            .getString(R.string.random_deebot_btn_known), null, null, null);
        } else {
            mAction.performAuto(context, isUserAction, mListener);
        }
    }

    @Override
    public void performBorder(final Context context, final boolean isUserAction,
                              final CommonRespListener mListener) {
        // Same low-battery guard order as performAuto, then border cleaning through mAction.
        if ((getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING
                || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) && getmDeviceModule().isBatterLow) {
            Toast.makeText(context, context.getString(
                    R.string.random_deebot_charging_hint),
                    Toast.LENGTH_SHORT).show();
        } else if (getmDeviceModule().mChargeState == ChargeState.GOING && getmDeviceModule().isBatterLow) {
            Toast.makeText(context, context.getString(
                    R.string.random_deebot_go_charge),
                    Toast.LENGTH_SHORT).show();
        } else if (getmDeviceModule().mChargeState == ChargeState.IDLE && getmDeviceModule().isBatterLow) {
            mControllerView.showDialogMsg("", GlobalApplication.instance()
                            .getResources().getString(R.string.random_deebot_charge_hint),
                    GlobalApplication.instance().getResources()
                            .getString(R.string.random_deebot_btn_known), null, null, null);
        } else {
            mAction.performBorder(context, isUserAction, mListener);
        }
    }

    @Override
    public void performSingleRoom(final Context context, final boolean isUserAction,
                                  final CommonRespListener mListener) {
        // Same low-battery guard order as performAuto, then single-room cleaning.
        if ((getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING
                || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) && getmDeviceModule().isBatterLow) {
            Toast.makeText(context, context.getString(
                    R.string.random_deebot_charging_hint),
                    Toast.LENGTH_SHORT).show();
        } else if (getmDeviceModule().mChargeState == ChargeState.GOING && getmDeviceModule().isBatterLow) {
            Toast.makeText(context, context.getString(
                    R.string.random_deebot_go_charge),
                    Toast.LENGTH_SHORT).show();
        } else if (getmDeviceModule().mChargeState == ChargeState.IDLE && getmDeviceModule().isBatterLow) {
            mControllerView.showDialogMsg("", GlobalApplication.instance()
                            .getResources().getString(R.string.random_deebot_charge_hint),
                    GlobalApplication.instance().getResources()
                            .getString(R.string.random_deebot_btn_known), null, null, null);
        } else {
            mAction.performSingleRoom(context, isUserAction, mListener);
        }
    }

    @Override
    public void performSpot(final Context context, final boolean isUserAction,
                            final CommonRespListener mListener) {
        // Same low-battery guard order as performAuto, then spot cleaning.
        if ((getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING
                || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) && getmDeviceModule().isBatterLow) {
            Toast.makeText(context, context.getString(
                    R.string.random_deebot_charging_hint),
                    Toast.LENGTH_SHORT).show();
        } else if (getmDeviceModule().mChargeState == ChargeState.GOING && getmDeviceModule().isBatterLow) {
            Toast.makeText(context, context.getString(
                    R.string.random_deebot_go_charge),
                    Toast.LENGTH_SHORT).show();
        } else if (getmDeviceModule().mChargeState == ChargeState.IDLE && getmDeviceModule().isBatterLow) {

            mControllerView.showDialogMsg("", GlobalApplication.instance()
                            .getResources().getString(R.string.random_deebot_charge_hint),
                    GlobalApplication.instance().getResources()
                            .getString(R.string.random_deebot_btn_known), null, null, null);
        } else {
            mAction.performSpot(context, isUserAction, mListener);
        }
    }

    @Override
    public void performGoCharge(final Context context, final boolean isUserAction,
                                final CommonRespListener mListener) {
        // Charging in either way only shows an already-charging toast. Nothing is sent.
        if (getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING
                || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) {
            Toast.makeText(context, context.getString(R.string.random_deebot_already_incharge),
                    Toast.LENGTH_SHORT).show();
        } else if (getmDeviceModule().mChargeState == ChargeState.GOING && getmDeviceModule().isBatterLow) {
            // GOING with low battery asks for confirmation first. Cancel does nothing. Confirm
            // continues on the next line.
            mControllerView.showDialogMsg("", context.getString(R.string.random_deebot_confirm_go_charge), context.getResources().getString(R.string.determine), context.getResources().getString(R.string.random_deebot_btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirm builds a new ActionCommon from this object before sending, so the
                    // go-charge goes through a freshly created action rather than the old one.
                    mAction = ActionCommon.createState(CommonDevice.this);
                    mAction.performGoCharge(context, isUserAction, mListener);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            mAction.performGoCharge(context, isUserAction, mListener);
        }
    }

    @Override
    public void performStrong(final Context context, final boolean isUserAction,
                              final CommonRespListener mListener) {
        // Strong and standard both go through performCleanSpeed. Only the flag passed differs.
        mAction.performCleanSpeed(context, isUserAction, mListener);
    }

    @Override
    public void performStandard(final Context context, final boolean isUserAction,
                                final CommonRespListener mListener) {
        // Passes the opposite of isUserAction to the same speed call that performStrong uses.
        mAction.performCleanSpeed(context, isUserAction ? false : true, mListener);
    }

    /**
     * Returns false only when the robot is GOING with low battery, after showing a confirm dialog.
     * Confirm recreates mAction, sends go-charge with no user flag and no listener, then
     * refreshes. Any other state returns true and shows nothing.
     */
    public boolean checkCouldOp(final Context context) {
        if (getmDeviceModule().mChargeState == ChargeState.GOING && getmDeviceModule().isBatterLow) {
            mControllerView.showDialogMsg("", context.getString(R.string.random_deebot_confirm_go_charge), context.getResources().getString(R.string.determine), context.getResources().getString(R.string.random_deebot_btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAction = ActionCommon.createState(CommonDevice.this);
                    mAction.performGoCharge(context, false, null);
                    mControllerView.refreshUI();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            return false;
        }
        return true;
    }

    @Deprecated
    public void performCenter(final Context context, final boolean isUserAction, final CommonRespListener mListener) {
        // Toggle: pause while the stored type is one of the active cleaning modes, otherwise
        // start. A null clean state or STOP also counts as otherwise.
        if (getmDeviceModule().mCleanState != null
                && (getmDeviceModule().mCleanState.type == CleanType.BORDER
                || getmDeviceModule().mCleanState.type == CleanType.AUTO
                || getmDeviceModule().mCleanState.type == CleanType.SPOT
                || getmDeviceModule().mCleanState.type == CleanType.SINGLE_ROOM
                || getmDeviceModule().mCleanState.type == CleanType.SPOT_AREA)) {
            mAction.performPause(context, isUserAction, mListener);
        } else {
            mAction.performStart(context, isUserAction, mListener);
        }
    }

    /**
     * One slot shared by all four moves and performStop. Replacing it keeps only one direction
     * repeating at a time.
     */
    protected Runnable runnable = null;

    /**
     * Delay in milliseconds between repeated move commands while a direction is held.
     */
    protected Long mControllerDaley = 3000L;

    /**
     * 向前移动
     */
    @Override
    public void performTop(final Context context, Handler mUIHandler) {
        // The low-battery check comes first, so its dialog can appear even when no handler is
        // given. With a null handler no move is sent.
        if (!checkCouldOp(context)) return;

        if (null == mUIHandler) return;
        // Cancels any earlier move's repeat before starting this one. Otherwise two directions
        // would keep reposting together.
        if (null != runnable) {
            mUIHandler.removeCallbacks(runnable);
            runnable = null;
        }
        // Sends the move at once, then reposts itself every mControllerDaley ms until removed.
        // Held for 7 seconds, it sends at 0, 3 and 6 seconds.
        runnable = new Runnable() {
            public void run() {
                mAction.moveForward(context);
                mUIHandler.postDelayed(this, mControllerDaley);
            }
        };
        mUIHandler.post(runnable);
        // Puts the model into a stopped, unknown-charge state so the UI stops showing any cleaning
        // or charging mode while the robot is driven by hand.
        getmDeviceModule().setmCleanState(new CleanState());
        getmDeviceModule().getmCleanState().type = CleanType.STOP;
        mDeviceModule.setmChargeState(ChargeState.UNKNOWN);
    }

    /**
     * 向后移动
     */
    @Override
    public void performBottom(final Context context, Handler mUIHandler) {
        // Same cancel, repeat and state reset as performTop, sending backward moves.
        if (!checkCouldOp(context)) return;

        if (null == mUIHandler) return;
        if (null != runnable) {
            mUIHandler.removeCallbacks(runnable);
            runnable = null;
        }
        runnable = new Runnable() {
            public void run() {
                mAction.moveBackward(context);
                mUIHandler.postDelayed(this, mControllerDaley);
            }
        };
        mUIHandler.post(runnable);
        getmDeviceModule().setmCleanState(new CleanState());
        getmDeviceModule().getmCleanState().type = CleanType.STOP;
        mDeviceModule.setmChargeState(ChargeState.UNKNOWN);
    }

    /**
     * 向左移动
     */
    @Override
    public void performLeft(final Context context, Handler mUIHandler) {
        // Same cancel, repeat and state reset as performTop, sending left moves.
        if (!checkCouldOp(context)) return;

        if (null == mUIHandler) return;
        if (null != runnable) {
            mUIHandler.removeCallbacks(runnable);
            runnable = null;
        }
        runnable = new Runnable() {
            public void run() {
                mAction.moveLeft(context);
                mUIHandler.postDelayed(this, mControllerDaley);
            }
        };
        mUIHandler.post(runnable);
        getmDeviceModule().setmCleanState(new CleanState());
        getmDeviceModule().getmCleanState().type = CleanType.STOP;
        mDeviceModule.setmChargeState(ChargeState.UNKNOWN);
    }

    /**
     * 向右移动
     */
    @Override
    public void performRight(final Context context, Handler mUIHandler) {
        // Same cancel, repeat and state reset as performTop, sending right moves.
        if (!checkCouldOp(context)) return;

        if (null == mUIHandler) return;
        if (null != runnable) {
            mUIHandler.removeCallbacks(runnable);
            runnable = null;
        }
        runnable = new Runnable() {
            public void run() {
                mAction.moveRight(context);
                mUIHandler.postDelayed(this, mControllerDaley);
            }
        };
        mUIHandler.post(runnable);
        getmDeviceModule().setmCleanState(new CleanState());
        getmDeviceModule().getmCleanState().type = CleanType.STOP;
        mDeviceModule.setmChargeState(ChargeState.UNKNOWN);
    }

    /**
     * 移动停止
     */
    @Override
    public void performStop(final Context context, final Handler mUIHandler, boolean isNow) {
        // With a null handler nothing is removed, so a running repeat keeps going.
        if (null == mUIHandler) return;
        if (null != runnable) {
            mUIHandler.removeCallbacks(runnable);
            runnable = null;
        }
        // When isNow is true, only the local repeat is cancelled and no stop command is sent to
        // the robot.
        if (!isNow) {
            mAction.moveStop(context);
        }
    }

    /**
     * Applies the same stopped, unknown-charge reset that the move methods apply.
     */
    public void refreshBottomState() {
        getmDeviceModule().setmCleanState(new CleanState());
        getmDeviceModule().getmCleanState().type = CleanType.STOP;
        mDeviceModule.setmChargeState(ChargeState.UNKNOWN);
    }

    /**
     * One-shot prompt flag per user, device, component value and i. The first call for a key
     * stores true and returns true, and later calls return false until resetConsumablesDialogLog
     * clears it. A null component returns false without touching preferences.
     */
    public boolean needShowConsumablesDialog(ComponentType componentType, int i) {
        if (componentType == null) {
            return false;
        }
        String userId = GlobalInfo.getInstance().getIOTUserId();
        SharedPreferences preferences = GlobalApplication.instance()
                .getSharedPreferences("rconsumables_dialog_hint",
                        Context.MODE_PRIVATE);
        // The key is the plain concatenation of user id, JID, the component value and i. For i
        // equal to 1 this is the same key the reset writes with "1".
        if (!preferences.getBoolean(userId + getmJID() + componentType.getValue()
                + i, false)) {
            preferences.edit().putBoolean(userId + getmJID()
                    + componentType.getValue() + i, true).apply();
            return true;
        }
        return false;
    }

    /**
     * Clears only the keys for i values 1 and 2. Flags stored with any other i stay set. Each key
     * is written through its own editor.
     */
    public void resetConsumablesDialogLog(ComponentType componentType) {
        String userId = GlobalInfo.getInstance().getIOTUserId();
        SharedPreferences preferences = GlobalApplication.instance()
                .getSharedPreferences("rconsumables_dialog_hint",
                        Context.MODE_PRIVATE);
        preferences.edit().putBoolean(userId + getmJID()
                + componentType.getValue() + "1", false).apply();
        preferences.edit().putBoolean(userId + getmJID()
                + componentType.getValue() + "2", false).apply();
    }

    /**
     * Kept apart from runnable so that this polling loop and the move repeats never cancel each
     * other.
     */
    private Runnable helperRunnable = null;

    /**
     * Polls the robot clock every 10 seconds and writes the time zone and formatted time into the
     * given TextView. Only another testHelper call on the same handler replaces the loop. No other
     * method here removes it.
     */
    public void testHelper(final Context context, Handler mUIHandler, final TextView textview) {
        if (null == mUIHandler) return;
        if (null != helperRunnable) {
            mUIHandler.removeCallbacks(helperRunnable);
            helperRunnable = null;
        }
        helperRunnable = new Runnable() {
            public void run() {

                mRobot.GetTime(new EcoRobotResponseListener<DeviceTime>() {
                    @Override
                    public void onResult(DeviceTime deviceTime) {
                        LogUtil.e(TAG, "=== GetTime onResult  tz:" + deviceTime.tz + " time:" + deviceTime.time);
                        // Multiplying by 1000L turns seconds into milliseconds as a long before
                        // formatting.
                        textview.setText("tz:" + deviceTime.tz + " time:" + CleanLogAdapter.dateFormater(deviceTime.time * 1000L, "yyyy-MM-dd HH：mm"));
                    }

                    @Override
                    public void onErr(int i, String s) {
                        LogUtil.e(TAG, "=== GetTime  onErr  i=" + i + ",s=" + s);
                    }
                });

                mUIHandler.postDelayed(this, 1000 * 10);
            }
        };
        mUIHandler.post(helperRunnable);
    }

    /**
     * Acts only for code 103 when a view is attached, showing a notice built around the device's
     * name. A non-empty nickname other than the text "null" is used with a fixed bracketed suffix.
     * Otherwise the name is looked up from the realm in the JID.
     */
    public void showPermissionHint(int i) {
        if (i == 103 && mControllerView != null) {
            String deviceName = "";
            try {
                String nickName = getmDeviceInfo().getPrivateData().getNickName();
                // The literal text "null" in any letter case is treated like an empty nickname.
                if (TextUtils.isEmpty(nickName) || "null".equalsIgnoreCase(nickName)) {
                    // For a JID of "x@r/y" the realm is "r". A JID with no "@" throws here, which
                    // the catch below absorbs.
                    String realm = getmJID().split("@")[1].split("/")[0];
                    IOTDeviceType iotDeviceType = IOTDeviceType.getEnumFromRealm(realm);
                    int textId = NetConfigDeviceInfo.getDeviceConfigInfo(iotDeviceType.getCls()).deviceName;
                    deviceName = GlobalApplication.instance().getResources().getString(textId);
                } else {
                    deviceName = nickName + "(DEEBOT)";
                }
            } catch (Exception e) {

            }
            // If any lookup above threw, deviceName is still empty, and the notice is shown with
            // an empty name.
            if (mControllerView != null) {
                mControllerView.onNoticeTip(GlobalApplication.instance()
                        .getResources().getString(R.string.random_deebot_occupied, deviceName));
            }
        }
    }
}
