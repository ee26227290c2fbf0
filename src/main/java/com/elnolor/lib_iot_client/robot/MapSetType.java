/*
 * Kinds of map set, each constant named exactly as its wire string; getEnum matches
 * case-sensitively, so "SA" or null returns null.
 */
package com.elnolor.lib_iot_client.robot;

public enum MapSetType {
//	sa-表示区域数据信息
	sa("sa"),
//	vw-表示禁区数据信息  virtual-wall
	vw("vw"),
//	cp-表示充电位置信息  charge-pos
	cp("cp");
	
    private final String value;

    MapSetType(String val) {
        this.value = val;
    }

    public String getValue() {
        return this.value;
    }

    public static MapSetType getEnum(String value){
        for(MapSetType v : values()){
            if(v.getValue().equals(value)){
                return v;
            }
        }
        return null;  
    }
}
