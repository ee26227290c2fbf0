/*
 * Mutable state holder for one cleaning robot: clean and charge state, reported battery text,
 * appointment and do-not-disturb flags, current errors, consumable lists, schedules and clean
 * mode. Besides plain accessors it offers derived views: isCleaning from the clean type,
 * getBattery as a parsed number, addConsmable for de-duplicated inserts and a lazily created
 * CleanMode. List getters return the stored list itself, so callers that modify it change the
 * model. mDeviceError starts null while the consumable and schedule lists start empty.
 */
package com.elnolor.ecosphere.dn720.device;

import android.text.TextUtils;

import com.elnolor.ecosphere.dn720.helper.CleanMode;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;
import java.util.Iterator;

public class CommonDeviceModel {

    private final static String TAG = CommonDeviceModel.class.getSimpleName();

    /**
     * Fallback battery level that getBattery reports when mBattery is missing or not a number.
     */
    public static int LOW_BATTERY_VALUE = 20;

    protected CleanState mCleanState;
    protected ChargeState mChargeState;
    protected String mBattery;
    protected boolean isBatterLow = false;
    protected boolean mHasAppointment = false;
    protected boolean mHasDoNotDisturb = false;
    /**
     * Unlike the lists below this has no initial value, so getmDeviceError returns null until set.
     */
    protected ArrayList<DeviceErr> mDeviceError;
    protected ArrayList<ComponentType> mConsumableTimeOut = new ArrayList<ComponentType>();
    protected ArrayList<ComponentType> mConsumableDue = new ArrayList<ComponentType>();
    protected CleanMode mCleanMode;

    private ArrayList<Schedule> mSchedules = new ArrayList<>();
    

    public ArrayList<Schedule> getmSchedules() {
        return mSchedules;
    }

    public void setmSchedules(ArrayList<Schedule> mSchedules) {
        this.mSchedules = mSchedules;
    }

    public ChargeState getmChargeState() {
        return mChargeState;
    }

    public void setmChargeState(ChargeState mChargeState) {
        this.mChargeState = mChargeState;
    }

    public CleanState getmCleanState() {
        return mCleanState;
    }

    public void setmCleanState(CleanState mCleanState) {
        this.mCleanState = mCleanState;
    }

    /**
     * True only for the five clean types listed; any other type, or no clean state yet, counts as
     * not cleaning.
     */
    public boolean isCleaning() {
        return mCleanState != null && (
                mCleanState.type == CleanType.AUTO ||
                        mCleanState.type == CleanType.SPOT ||
                        mCleanState.type == CleanType.SPOT_AREA ||
                        mCleanState.type == CleanType.BORDER ||
                        mCleanState.type == CleanType.SINGLE_ROOM);
    }

    public String getmBattery() {
        return mBattery;
    }

    public void setmBattery(String mBattery) {
        this.mBattery = mBattery;
    }

    /**
     * Parses the battery text: "85" gives 85, while null, "" or unparseable text such as "85%"
     * gives LOW_BATTERY_VALUE, 20 by default.
     */
    public int getBattery() {
        if (TextUtils.isEmpty(mBattery)) return LOW_BATTERY_VALUE;
        try {
            return Integer.valueOf(mBattery);
        } catch (Exception e) {
            return LOW_BATTERY_VALUE;
        }
    }


    public boolean isBatterLow() {
        return isBatterLow;
    }

    /**
     * Set independently of mBattery; nothing here derives it from the parsed level.
     */
    public void setBatterLow(boolean batterLow) {
        isBatterLow = batterLow;
    }

    public boolean ismHasAppointment() {
        return mHasAppointment;
    }

    public void setmHasAppointment(boolean mHasAppointment) {
        this.mHasAppointment = mHasAppointment;
    }

    public boolean ismHasDoNotDisturb() {
        return mHasDoNotDisturb;
    }

    public void setmHasDoNotDisturb(boolean mHasDoNotDisturb) {
        this.mHasDoNotDisturb = mHasDoNotDisturb;
    }

    public ArrayList<DeviceErr> getmDeviceError() {
        return mDeviceError;
    }

    public void setmDeviceError(ArrayList<DeviceErr> mDeviceError) {
        this.mDeviceError = mDeviceError;
    }

    public ArrayList<ComponentType> getmConsumableTimeOut() {
        return mConsumableTimeOut;
    }

    public void setmConsumableTimeOut(ArrayList<ComponentType> mConsumableTimeOut) {
        this.mConsumableTimeOut = mConsumableTimeOut;
    }

    public ArrayList<ComponentType> getmConsumableDue() {
        return mConsumableDue;
    }

    public void setmConsumableDue(ArrayList<ComponentType> mConsumableDue) {
        this.mConsumableDue = mConsumableDue;
    }

    // Adds the component only if none with the same value is already in the list
    public void addConsmable(ArrayList<ComponentType> list, ComponentType val) {
        boolean exist = false;
        // With an empty list the loop never runs, so val is added without being dereferenced;
        // otherwise val must be non-null.
        for (ComponentType matchList : list) {
            if (matchList.getValue().equals(val.getValue())) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            list.add(val);
        }
    }

    public CleanMode getmCleanMode() {
        // Creates a default CleanMode on first access, so this getter never returns null.
        if (mCleanMode == null)
            mCleanMode = new CleanMode();
        return mCleanMode;
    }

    public void setmCleanMode(CleanMode mCleanMode) {
        this.mCleanMode = mCleanMode;
    }
}
