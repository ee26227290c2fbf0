package com.elnolor.lib_iot_client.robot;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Callbacks for one robot's reports. Each method handles one kind of report, such as work state,
 * battery, position, errors, schedules, map state, water box or component lifespan. onRecevieCtl
 * receives the raw XML element rather than a parsed value.
 */
public interface EcoRobotListener {

    /**
     * Called when the robot is reported as disconnected.
     */
    void offLine();
    /**
     * Called when the robot is reported as reachable again. It pairs with offLine.
     */
    void onLine();
    
    /**
     * 获取设备工作状态
     * @param CleanState
     *        设备工作状态
     */
    void onCleanReport(CleanState CleanState);
    
    /**
     * 电池变化信息
     * @param batteryinfo
     *           电量等级
     */
    void onBatteryInfo(String batteryinfo);


    /**
     * 机器人位置变化
     * @param devicePosition
     */
    void onRobotPosionChange(DevicePosition devicePosition);

    /**
     * 充电座位置变化
     * @param chargePosition
     */
    void onRobotChargePosionChange(Position chargePosition);

    /**
     * 清洁数据统计
     * @param cleanStatistics
     */
    void onCleanStatistics(CleanStatistics cleanStatistics);


    /**
     * 错误信息
     * @param errs
     */
    void onErr(ArrayList<DeviceErr> errs);

    /**
     * 事件投递
     * @param eventType
     */
    void onEvent(EventType eventType);

    /**
     * 尘盒信息
     * @param dust
     */
    void onDustCase(String dust);

    /**
     * 充电状态
     * @param chargeState
     * @param chargegoingReason
     */
    void onChargeState(ChargeState chargeState ,ChargeGoingReason chargegoingReason);

    /**
     * 不能正常返回充电座
     * @param reset
     */
    void onChargeGoingFail(boolean reset);

    /**
     * 定时清扫列表
     * @param list
     */
    void onSched(ArrayList<Schedule> list);

    /**
     * 设备动作执行错误
     * @param id
     * @param action
     * @param errorcode
     */
    void onActionError(int id,String action,String errorcode);

    /**
     * 更新清扫模式
     * @param result
     */
    void onAppWorkMode(AppWorkMode result);

    /**
     * 设备断电
     * @param version
     * @param reason
     *
     */
    void onPowerOff(String version,PowerOffReason reason);

    /**
     * 设备当前建图状态
     *  地图信息
     *  建图方式
     *  建图状态
     *  重定位状态
     * @param mapBuildstate
     *
     */
    void onMapSt(MapBuildState mapBuildstate);

    /**
     * 水箱信息
     * @param waterInfo
     *
     */
    void onWaterBoxInfo(String waterInfo);

    /**
     *  设备控制信息
     */
    void onRecevieCtl(Element el);

    /**
     *  设备器件寿命信息
     */
    void onLifeSpan(ComponentLifespan componentLifespan);

}
