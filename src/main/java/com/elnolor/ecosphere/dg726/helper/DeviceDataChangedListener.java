/*
 * Implements the robot listener callbacks by writing one info-level log line each, prefixed with
 * "===" and the callback name followed by the argument's string form. onDustCase is the exception
 * and does nothing. The class keeps no state and forwards no data, so none of these callbacks
 * changes any model or view.
 */
package com.elnolor.ecosphere.dg726.helper;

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
 * 描述：
 * 设备数据变化监听,仅打印日志
 */

public class DeviceDataChangedListener implements EcoRobotListener {
    /**
     * Tag passed to LogUtil for every line logged here.
     */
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
        // element must be non-null here, since toString is called on it directly.
        LogUtil.i(TAG, "=== onRecevieCtl=" + element.toString());
    }

    /**
     * Empty body: dust case reports are neither logged nor handled.
     */
    @Override
    public void onDustCase(String state) {

    }

    @Override
    public void onBatteryInfo(String electricity) {
        LogUtil.i(TAG, "=== onBatteryInfo=" + electricity);
    }

    @Override
    public void onPowerOff(String cmd, PowerOffReason reason) {
        // Only cmd is logged; the reason is not written.
        LogUtil.i(TAG, "=== onPowerOff=" + cmd);
    }

    @Override
    public void onChargeGoingFail(boolean success) {
        LogUtil.i(TAG, "=== onChargeGoingFail=" + success);
    }

    @Override
    public void onChargeState(ChargeState state, ChargeGoingReason chargeGoingReason) {
        // Logs the state only; chargeGoingReason is not written.
        LogUtil.i(TAG, "=== onChargeState=" + state);
    }

    @Override
    public void onLifeSpan(ComponentLifespan componentLifespan) {
        LogUtil.i(TAG, "=== onLifeSpan=" + componentLifespan);
    }

    @Override
    public void onCleanReport(CleanState cleanState) {
        LogUtil.i(TAG, "=== onCleanReport=" + cleanState);
    }

    @Override
    public void onSched(ArrayList<Schedule> list) {
        LogUtil.i(TAG, "=== onSched=" + list);
    }

    @Override
    public void onErr(ArrayList<DeviceErr> error_list) {
        LogUtil.i(TAG, "=== onErr=" + error_list);
    }

    @Override
    public void onMapSt(MapBuildState state) {
        LogUtil.i(TAG, "=== onMapSt=" + state);
    }

    @Override
    public void onCleanStatistics(CleanStatistics cleanStatistics) {
        LogUtil.i(TAG, "=== onCleanStatistics=" + cleanStatistics);
    }

    @Override
    public void onRobotPosionChange(DevicePosition robotPosion) {
        LogUtil.i(TAG, "=== onRobotPosionChange=" + robotPosion);
    }

    @Override
    public void onRobotChargePosionChange(Position robotPosion) {
        LogUtil.i(TAG, "=== onRobotChargePosionChange=" + robotPosion);
    }

    @Override
    public void onAppWorkMode(AppWorkMode appWorkMode) {
        LogUtil.i(TAG, "=== onAppWorkMode=" + appWorkMode);
    }

    @Override
    public void onActionError(int requeatId, String requestAction, String responseAction) {
        LogUtil.i(TAG, "=== onActionError=" + requeatId + " " + requestAction + " " + responseAction);
    }

    @Override
    public void onEvent(EventType eventType) {
        // The logged label is "eventType" rather than the method name, unlike the other callbacks.
        LogUtil.i(TAG, "=== eventType=" + eventType);
    }

    @Override
    public void onWaterBoxInfo(String info) {
        LogUtil.i(TAG, "=== onWaterBoxInfo=" + info);
    }
}
