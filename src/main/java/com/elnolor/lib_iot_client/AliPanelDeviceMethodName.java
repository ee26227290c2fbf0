/*
 * Maps four panel device method names to enum constants, with a lookup from string back to
 * constant.
 */
package com.elnolor.lib_iot_client;

public enum AliPanelDeviceMethodName {
    getStatus("getStatus"),
    getProperties("getProperties"),
    setProperties("setProperties"),
    invokeService("invokeService");
    private final String value;

    private AliPanelDeviceMethodName(String value) {
        this.value = value;
    }

    public String getValue(){
        return value;
    }



    /**
     * Linear exact, case-sensitive match against each constant's value; returns null when nothing
     * matches, including for a null argument.
     */
    public static AliPanelDeviceMethodName getEnum(String value){
        for (AliPanelDeviceMethodName methodName:AliPanelDeviceMethodName.values()
             ) {
            if(methodName.getValue().equals(value)){
                return methodName;
            }
        }
        return null;
    }

}
