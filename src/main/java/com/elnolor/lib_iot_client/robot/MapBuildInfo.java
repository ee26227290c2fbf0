/*
 * Two-value enum for whether a map is in use; getEnum is case-sensitive and returns null for any
 * other string.
 */
package com.elnolor.lib_iot_client.robot;

public enum MapBuildInfo {
	//启用地图
	WITHMAP("withMap"),

    //不启用地图
	NOMAP("noMap");
	
    private final String value;

    MapBuildInfo(String val) {
        this.value = val;
    }

    public String getValue() {
        return this.value;
    }

    public static MapBuildInfo getEnum(String value){
        for(MapBuildInfo v : values()){
            if(v.getValue().equals(value)){
                return v;
            }
        }

        return null;  
    }
}
