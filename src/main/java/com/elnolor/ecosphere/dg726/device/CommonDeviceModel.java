/*
 * Holds the app's cached copy of one robot's last known state: charge and clean state, battery
 * text, low-battery flag, appointment and do-not-disturb flags, errors, consumables due or
 * expired, schedules, clean mode and water box level. Other code pushes values in through the
 * setters and reads them back; nothing here talks to the robot. Only isCleaning and getBattery
 * derive answers from the cached values. Getters return the stored lists themselves, so changing a
 * returned list changes the cache.
 */
package com.elnolor.ecosphere.dg726.device;

import android.text.TextUtils;

import com.elnolor.ecosphere.dg726.helper.CleanMode;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;
import java.util.Iterator;

public class CommonDeviceModel {
    private static final String TAG = CommonDeviceModel.class.getSimpleName();
    protected ChargeState mChargeState;
    protected CleanState mCleanState;
    protected String mBattery;
    /**
     * Set only through setBatterLow; nothing here derives it from mBattery or LOW_BATTERY_VALUE.
     */
    protected boolean isBatterLow = false;
    /**
     * Level that getBattery reports when the battery text is empty or not a whole number.
     */
    public static int LOW_BATTERY_VALUE = 10;
    protected boolean mHasAppointment = false;//是否有预约信息
    protected boolean mHasDoNotDisturb = false;
    /**
     * Starts null, unlike the consumable lists, until setmDeviceError assigns a list.
     */
    protected ArrayList<DeviceErr> mDeviceError;
    protected ArrayList<ComponentType> mConsumableDue = new ArrayList<>();//即将到期的部件
    protected ArrayList<ComponentType> mConsumableTimeOut = new ArrayList<>();//已到期的部件
    private ArrayList<Schedule> mSchedules = new ArrayList<>();
    protected CleanMode mCleanMode;
    protected int mWalterBoxLevel = -1;//-1：没用水箱

    public int getmWalterBoxLevel() {
        return mWalterBoxLevel;
    }

    public void setmWalterBoxLevel(int mWalterBoxLevel) {
        this.mWalterBoxLevel = mWalterBoxLevel;
    }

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
     * True only when a state is cached and its type is one of these five cleaning types; a null
     * state or any other type, such as STOP, gives false.
     */
    public boolean isCleaning() {
        if (mCleanState != null &&
                (mCleanState.type == CleanType.AUTO
                        || mCleanState.type == CleanType.SPOT
                        || mCleanState.type == CleanType.SPOT_AREA
                        || mCleanState.type == CleanType.BORDER
                        || mCleanState.type == CleanType.SINGLE_ROOM
                )) {
            return true;
        }
        return false;
    }

    public String getmBattery() {
        return mBattery;
    }

    public void setmBattery(String mBattery) {
        this.mBattery = mBattery;
    }

    /**
     * Parses the cached text: "85" gives 85, while null, "" or "abc" all give LOW_BATTERY_VALUE
     * (10 unless reassigned), so an unknown level equals the low threshold.
     */
    public int getBattery() {
        if (TextUtils.isEmpty(mBattery)) {
            return LOW_BATTERY_VALUE;
        }
        try {
            return Integer.valueOf(mBattery);
        } catch (Exception e) {
            return LOW_BATTERY_VALUE;
        }
    }

    public boolean isBatterLow() {
        return isBatterLow;
    }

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

    /**
     * 增加耗材
     */
    public void addConsmable(ArrayList<ComponentType> list, ComponentType type) {
        // Adds type to list in place unless an entry with an equal getValue() is already there;
        // adding BRUSH to [SIDEBRUSH, BRUSH] leaves the list unchanged.
        boolean isHas = false;
        Iterator<ComponentType> iterator = list.iterator();
        while (iterator.hasNext()) {
            ComponentType componentType = iterator.next();
            if (componentType.getValue().equals(type.getValue())) {
                isHas = true;
                break;
            }
        }
        if (!isHas) {
            list.add(type);
        }
    }

    public CleanMode getmCleanMode() {
        // Created on first read, so this getter never returns null and later callers share one
        // instance; after setmCleanMode(null) the next read makes a fresh one.
        if (mCleanMode == null) {
            mCleanMode = new CleanMode();
        }
        return mCleanMode;
    }

    public void setmCleanMode(CleanMode mCleanMode) {
        this.mCleanMode = mCleanMode;
    }
}
