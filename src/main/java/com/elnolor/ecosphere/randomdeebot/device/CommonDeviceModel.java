/*
 * Holds the last known state of a robot as plain fields: charge and clean state, battery text,
 * errors, appointment and do-not-disturb flags, schedules and two consumable lists. Subclasses add
 * model-specific fields, and device classes in the same package can read the protected fields
 * directly. Only two methods derive values: isCleaning turns the clean type into a yes/no, and
 * getBattery turns the stored battery text into a number with a fallback. The getters return the
 * stored lists themselves, so a caller that changes a returned list changes the model.
 */
package com.elnolor.ecosphere.randomdeebot.device;

import android.text.TextUtils;

import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;

public class CommonDeviceModel {

    private static final String TAG = "CommonDeviceModel";

    /**
     * This threshold is not final, so other code can change it, and getBattery reads it anew on
     * every call to build its fallback.
     */
    public static int LOW_BATTERY_VALUE = 20;

    protected ChargeState mChargeState;

    protected CleanState mCleanState;
    protected String mBattery;
    /**
     * A stored flag that only setBatterLow changes; nothing here derives it from mBattery or from
     * LOW_BATTERY_VALUE.
     */
    protected boolean isBatterLow = false;
    /**
     * This list starts null, unlike the consumable lists below, so code that calls getmDeviceError
     * must handle null.
     */
    protected ArrayList<DeviceErr> mDeviceError;
    protected boolean mHasAppointment = false;
    protected boolean mHasDoNotDisturb = false;
    /**
     * The consumable lists start empty, so addConsmable can be used on them before any setter has
     * been called.
     */
    protected ArrayList<ComponentType> mConsumableDue = new ArrayList<>();
    protected ArrayList<ComponentType> mConsumableTimeOut = new ArrayList<>();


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
     * Returns true only for a non-null clean state whose type is AUTO, SPOT, SPOT_AREA, BORDER or
     * SINGLE_ROOM; a null state or any other type counts as not cleaning.
     */
    public boolean isCleaning() {
        return mCleanState != null && (mCleanState.type == CleanType.AUTO || mCleanState.type == CleanType.SPOT || mCleanState.type == CleanType.SPOT_AREA || mCleanState.type == CleanType.BORDER || mCleanState.type == CleanType.SINGLE_ROOM);
    }


    public String getmBattery() {
        return mBattery;
    }

    public void setmBattery(String mBattery) {
        this.mBattery = mBattery;
    }

    /**
     * Parses the battery text as an integer. Null or empty text, and text that fails to parse,
     * both give LOW_BATTERY_VALUE + 1, which is 21 with the default of 20, one above the
     * threshold. For example, "15" gives 15, while "" or "full" gives 21.
     */
    public int getBattery() {
        if (TextUtils.isEmpty(mBattery)) {
            return CommonDeviceModel.LOW_BATTERY_VALUE + 1;
        } else {
            try {
                return Integer.valueOf(mBattery);
            } catch (Exception e) {
                return CommonDeviceModel.LOW_BATTERY_VALUE + 1;
            }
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
     * Adds the consumable to the given list unless the list already holds an entry with an equal
     * getValue(), so each value appears at most once. The scan stops at the first match and
     * otherwise walks the whole list.
     */
    public void addConsmable(ArrayList<ComponentType> consumableList,ComponentType consumable){
        boolean isExist = false;
        for(ComponentType receivedConsumable:consumableList){
            if(receivedConsumable.getValue().equals(consumable.getValue())){
                isExist = true;
                break;
            }
        }
        if(!isExist){
            consumableList.add(consumable);
        }
    }


}
