/*
 * Names the numeric string codes "1" to "12" of device log entries, covering faults and start and
 * stop of cleaning, humidifying and purifying.
 */
package com.elnolor.lib_iot_client.robot;

public enum LogEvent {
	
	HANG("1"),//悬空
	WHEEL_ERROR("2"),//行走轮异常
	STUCK("3"),//卡住
	ENVIROMENT_COMPLECATE("4"),//环境复杂
	LDS_ERROR("5"),//激光异常
	DOWN_SENSOR_ERROR("6"),//防跌落传感器异常
	START_CLEAN("7"),//开始清洁
	STOP_CLEAN("8"),//停止清洁
	START_HUMIDIFY("9"),//开始加湿
	STOP_HUMIDIFY("10"),//停止加湿
	START_PURIFY("11"),//开始净化
	STOP_PURIFY("12");//停止净化

    private final String value;

    LogEvent(String val) {
        this.value = val;
    }

    public String getValue() {
        return this.value;
    }

	/**
	 * Exact, case-sensitive match on the code; anything else, null included, returns null.
	 */
	public static LogEvent getEnum(String value){
		for(LogEvent l: LogEvent.values()){
			if(l.getValue().equals(value)){
				return l;
			}
		}
		return null;
	}
}
