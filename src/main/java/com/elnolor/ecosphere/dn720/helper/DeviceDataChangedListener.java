/*
 * Implements every EcoRobotListener callback by writing one info-level log line under a fixed tag,
 * and does nothing else. Robot listeners can extend it and override only the events they care
 * about, while unhandled events still leave a trace in the log. Each line starts with "==="
 * followed by the event name and its value. String concatenation prints a null parameter as
 * "null", except in onRecevieCtl, which calls toString directly. onDustCase is the one callback
 * that neither logs nor acts.
 */
package com.elnolor.ecosphere.dn720.helper;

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

/**
 * 设备数据监听,为了便于复用而定义的类，各回调只打印日志
 */
public class DeviceDataChangedListener implements EcoRobotListener {
    private static final String TAG = "DeviceDataChangedListener";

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
        // Calling toString directly throws a NullPointerException if the element is null, unlike
        // the concatenations in the other callbacks.
        LogUtil.i(TAG, "=== onRecevieCtl=" + element.toString());
    }

    @Override
    public void onBatteryInfo(String power) {
        LogUtil.i(TAG, "=== onBatteryInfo=" + power);
    }

    @Override
    public void onPowerOff(String time, PowerOffReason power) {
        // Only the time is logged; the power-off reason is dropped.
        LogUtil.i(TAG, "=== onPowerOff=" + time);
    }

    @Override
    public void onChargeGoingFail(boolean value) {
        LogUtil.i(TAG, "=== onChargeGoingFail=" + value);
    }

    @Override
    public void onChargeState(ChargeState chargeState, ChargeGoingReason chargeGoingReason) {
        // The going-to-charge reason is not logged, only the state.
        LogUtil.i(TAG, "=== onChargeState=" + chargeState);
    }

    @Override
    public void onLifeSpan(ComponentLifespan param) {
        LogUtil.i(TAG, "=== onLifeSpan=" + param);
    }

    @Override
    public void onCleanReport(CleanState param) {
        LogUtil.i(TAG, "=== onCleanReport=" + param);
    }

    @Override
    public void onSched(ArrayList<Schedule> param) {
        LogUtil.i(TAG, "=== onSched=" + param);
    }

    @Override
    public void onErr(ArrayList<DeviceErr> param) {
        LogUtil.i(TAG, "=== onErr=" + param);
    }

    @Override
    public void onMapSt(MapBuildState param) {
        LogUtil.i(TAG, "=== onMapSt=" + param);
    }

    @Override
    public void onCleanStatistics(CleanStatistics param) {
        LogUtil.i(TAG, "=== onCleanStatistics=" + param);
    }

    @Override
    public void onDustCase(String param) {
    }

    @Override
    public void onRobotPosionChange(DevicePosition param) {
        LogUtil.i(TAG, "=== onRobotPosionChange=" + param);
    }

    @Override
    public void onRobotChargePosionChange(Position param) {
        LogUtil.i(TAG, "=== onRobotChargePosionChange=" + param);
    }

    @Override
    public void onAppWorkMode(AppWorkMode param) {
        LogUtil.i(TAG, "=== onAppWorkMode=" + param);
    }

    @Override
    public void onActionError(int id, String action, String errorCode) {
        // The id, action and error code are joined with single spaces into one line.
        LogUtil.i(TAG, "=== onActionError=" + id + " " + action + " " + errorCode);
    }

    @Override
    public void onEvent(EventType param) {
        LogUtil.i(TAG, "=== eventType=" + param);
    }

    @Override
    public void onWaterBoxInfo(String param) {
        LogUtil.i(TAG, "=== onWaterBoxInfo=" + param);
    }
}
