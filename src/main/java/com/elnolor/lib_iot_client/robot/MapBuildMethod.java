/*
 * Names the two map-building methods by their wire strings; getEnum matches case-sensitively, so
 * "AUTO" or null returns null.
 */
package com.elnolor.lib_iot_client.robot;

public enum MapBuildMethod {
    //AUTO 自动
    AUTO("auto"),

    //LIUGOU 靠墙
    LIUGOU("liugou");

    private final String value;

    MapBuildMethod(String val) {
        this.value = val;
    }

    public String getValue() {
        return this.value;
    }

    public static MapBuildMethod getEnum(String value){
        for(MapBuildMethod v : values()){
            if(v.getValue().equals(value)){
                return v;
            }
        }

        return null;  
    }
}
