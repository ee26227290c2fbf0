/*
 * Receives every robot status callback declared by EcoRobotListener and only writes each one to
 * the info log, under this class's simple name and with a "===" prefix. No field holds state, and
 * no callback calls back into the robot or into any view. Registering it traces the device's event
 * stream without changing what the app does.
 */
package com.elnolor.ecosphere.randomdeebot.helper;

import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.AppWorkMode;
import com.elnolor.lib_iot_client.robot.ChargeGoingReason;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanStatistics;
import com.elnolor.lib_iot_client.robot.ComponentLifespan;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.lib_iot_client.robot.DevicePosition;
import com.elnolor.lib_iot_client.robot.EcoRobotListener;
import com.elnolor.lib_iot_client.robot.EventType;
import com.elnolor.lib_iot_client.robot.MapBuildState;
import com.elnolor.lib_iot_client.robot.Position;
import com.elnolor.lib_iot_client.robot.PowerOffReason;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class DeviceDataChangedListener implements EcoRobotListener {
    private static final String TAG = DeviceDataChangedListener.class.getSimpleName();

    @Override
    public void onLine() {
        LogUtil.i(TAG, "=== onLine ");

    }

    @Override
    public void offLine() {
        LogUtil.i(TAG, "=== offLine");
    }

    @Override
    public void onRecevieCtl(Element element) {
        // Unlike the other callbacks, this one calls toString() explicitly, so a null element
        // throws a NullPointerException here instead of logging "null".
        LogUtil.i(TAG, "=== onRecevieCtl=" + element.toString());
    }

    @Override
    public void onBatteryInfo(String batteryInfo) {
        // Battery info arrives as a raw string and is logged unparsed.
        LogUtil.i(TAG, "=== onBatteryInfo=" + batteryInfo);
    }

    @Override
    public void onPowerOff(String devicePosition, PowerOffReason powerOffReason) {
        // Only the position is logged; the PowerOffReason argument is accepted and dropped.
        LogUtil.i(TAG, "=== onPowerOff=" + devicePosition);
    }

    @Override
    public void onChargeGoingFail(boolean backStauts) {
        LogUtil.i(TAG, "=== onChargeGoingFail=" + backStauts);
    }


    @Override
    public void onChargeState(ChargeState chargeState, ChargeGoingReason reason) {
        // The ChargeGoingReason argument is not written to the log.
        LogUtil.i(TAG, "=== onChargeState=" + chargeState);
    }

    @Override
    public void onLifeSpan(ComponentLifespan lifespan) {
        LogUtil.i(TAG, "=== onLifeSpan=" + lifespan);
    }


    @Override
    public void onCleanReport(CleanState cleanState) {
        LogUtil.i(TAG, "=== onCleanReport=" + cleanState);
    }

    @Override
    public void onSched(ArrayList<Schedule> schedules) {
        // Concatenation uses ArrayList.toString(), which prints each Schedule's own toString()
        // inside brackets; an empty list logs as "[]".
        LogUtil.i(TAG, "=== onSched=" + schedules);
    }

    @Override
    public void onErr(ArrayList<DeviceErr> deviceErrs) {
        LogUtil.i(TAG, "=== onErr=" + deviceErrs);
    }

    @Override
    public void onMapSt(MapBuildState mapBuildState) {
        LogUtil.i(TAG, "=== onMapSt=" + mapBuildState);
    }

    @Override
    public void onCleanStatistics(CleanStatistics cleanStatistics) {
        LogUtil.i(TAG, "=== onCleanStatistics=" + cleanStatistics);
    }

    @Override
    public void onRobotPosionChange(DevicePosition devicePosition) {
        LogUtil.i(TAG, "=== onRobotPosionChange=" + devicePosition);
    }

    @Override
    public void onRobotChargePosionChange(Position position) {
        LogUtil.i(TAG, "=== onRobotChargePosionChange=" + position);
    }

    @Override
    public void onAppWorkMode(AppWorkMode appWorkMode) {

        LogUtil.i(TAG, "=== onAppWorkMode=" + appWorkMode);
    }

    @Override
    public void onActionError(int type, String code, String message) {

        // The three values are joined with single spaces: type 2, code "x" and message "y" log as
        // "=== onActionError=2 x y".
        LogUtil.i(TAG, "=== onActionError=" + type+" "+code+" "+message);
    }

    @Override
    public void onEvent(EventType eventType) {

        // The log key is "eventType", not the method name, so searching the log for "onEvent" will
        // not find these lines.
        LogUtil.i(TAG, "=== eventType=" + eventType);
    }

    @Override
    public void onWaterBoxInfo(String str) {

        LogUtil.i(TAG, "=== onWaterBoxInfo=" + str);
    }

    @Override
    public void onDustCase(String str) {

        LogUtil.i(TAG, "=== onDustCase=" + str);
    }


}
