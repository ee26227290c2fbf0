/*
 * Lists the two notification kinds with their string values, "Device" and "ShareInfo", and maps a
 * value string back to its constant.
 */
package com.elnolor.lib_iot_client;

/**
 * 应用消息类型的枚举
 */
public enum IOTNotifyType {
	DEVICE("Device"),					//设备消息
	SHARE("ShareInfo");	//设备家人请求消息
	
	private final String value;
	
	IOTNotifyType(String value){
		this.value = value;
	}
	
    public String getValue() {
        return this.value;
    }

    /**
     *  从枚举值转换成枚举
     */
    public static IOTNotifyType getEnum(String value) {
    	IOTNotifyType[] enums = IOTNotifyType.values();
        for (IOTNotifyType e : enums) {
            // The match is exact and case-sensitive, so anything else, including null, gives null.
            if(e.getValue().equals(value)){
                return e;
            }
        }
        return null;
    }

}
