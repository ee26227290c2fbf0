/*
 * Base adapter for robot event callbacks: it implements EcoRobotListener and gives every callback
 * here an empty body, so a subclass overrides only the events it cares about and ignores the rest.
 * The methods marked @Override answer EcoRobotListener. The others add events that line up with
 * EcoAllRobot's request methods, such as air cleaning, spot areas, map sets and water
 * permeability. Robots take an instance through EcoAllRobot.setListener(EcoAllRobotListener), and
 * the older setListener(EcoRobotListener) overload is deprecated.
 */
package com.elnolor.lib_iot_client.robot;

import java.util.ArrayList;

import org.w3c.dom.Element;

public abstract class EcoAllRobotListener implements EcoRobotListener{

	
	/**
	 * Does nothing by default; override it to receive Progress values, the same type that
	 * EcoAllRobot.GetProgress returns in a list.
	 */
	public void onProgress(Progress progress){};
	
	public void onSpotArea(Area v){};
	/**
	 * 触发ota自动升级时的回调
	 * @param value 可更新版本
	 */
	public void onUpdateResult(int value,String version_url, String version){};
	/**
	 * 触发ota自动升级时的回调
	 * @param value 升级进度
	 */
	public void onUpdateResult(int value){};
	
	/**
	 * 定时计划变化时回调
	 * @param v
	 */
	@Override
	public void onSched(ArrayList<Schedule> v){}
	
	/**
	 * 机器人当前的模式改变时会回调
	 * @param v 运作模式
	 */
	public void onWorkMode(CleanMode v){}; 
	/**
	 * Empty by default; it carries the same CleanSpeed type that EcoAllRobot.GetCleanSpeed and
	 * SetCleanSpeed use.
	 */
	public void onCleanSpeed(CleanSpeed v){};
	
	/**
	 * 当机器人掉线时回调
	 */
	@Override
	public void offLine(){} 
	/**
	 * 当机器人上线时回调
	 */
	@Override
	public void onLine(){}
	@Override
	public void onLifeSpan(ComponentLifespan v){} 
	@Override
	public void onCleanReport(CleanState v){} 
	@Override
	public void onEvent(EventType v){}
	@Override 
	public void onRobotPosionChange(DevicePosition position){};
	/**
	 * 
	 * @param v 电池信息
	 */
	@Override
	public void onBatteryInfo(String v){}
	@Override
	public void onRobotChargePosionChange(Position pos){}; 
	
	/**
	 * 地图建立状态回调
	 * @param v 地图建立状态
	 */
	@Override
	public void onMapSt(MapBuildState v){}
	/**
	 * 
	 * 动作执行结果回调
	 * @param actionCode 动作码
	 * @param errorCode 错误码
	 * @param feedback 失败原因
	 */
	@Override
	public void onActionError(int actionCode, String errorCode, String feedback){}
	
	@Override
	public void onPowerOff(String type, PowerOffReason reason){}
	
	@Override
	public void onAppWorkMode(AppWorkMode type ) {
		
	} 
	@Override
	public void onCleanStatistics(CleanStatistics statistics) {
		
	}
	/**
	 * Receives the AirQuality type that EcoAllRobot.GetAirQuality and GetPM25 return; it is
	 * ignored unless overridden.
	 */
	public void onAirQuality(AirQuality statistics) {
		
	}
	
	@Override
	public void onErr(ArrayList<DeviceErr> errorArray) {
		
	}

	public void onAirCleanReport(CleanState v) {
		
	}
	public void onIonSterilizeState(WorkInfo v) {}
	
	@Override
	public void onChargeGoingFail(boolean isFail){};
	
	public void onAirCleanPoint(ArrayList<AirCleanPoint> v) {}
	
	/**
	 * Deprecated together with EcoAllRobot.GetAirCleanPointState; onAirCleanPoint receives the
	 * same ArrayList<AirCleanPoint> type.
	 */
	@Deprecated
	public void onAirCleanPointState(ArrayList<AirCleanPoint> v) {}
	
	public void onSleepStatus(String v) {};

	/**
	 * Two onChargeState overloads exist: this one takes ChargeSt, matching GetChargeSt, while the
	 * deprecated one below takes ChargeState plus a reason, matching GetChargeState.
	 */
	public void onChargeState(ChargeSt result) {};
	
	@Override
	@Deprecated
	public void onChargeState(ChargeState state, ChargeGoingReason reason) {}
	
	public void onBuildMapState(BuildMapState result) {};
	public void onMapSet(MapSet v) {
		
	}
	
	public void onCleanFinished(CleanInfo v) {
		
	}
	
	public void onWaterPermeability(int v) {
		
	}

	/**
	 * Receives a raw org.w3c.dom.Element, so an override must read the XML itself; by default the
	 * element is dropped.
	 */
	@Override
	public void onRecevieCtl(Element root)
	{
		
	}

	@Override
	public void onDustCase(String v) {}

	@Override
	public void onWaterBoxInfo(String arg1) {}
}
