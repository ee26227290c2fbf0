/*
 * Names map recovery and relocalisation outcomes by the strings a device reports; a MapBuildState
 * carries one in its mapBuildReloc field.
 */
package com.elnolor.lib_iot_client.robot;

public enum MapBuildReloc {
//	正在恢复地图
	RECOVERING("Recovering"),
//	恢复地图成功
	RECOVEROK("RecoverOk"),
//	恢复地图失败
	RECOVERFAIL("RecoverFail"),
//	开始抬起重定位
	RELOCLIFTSTART("relocLiftStart"),
//	抬起重定位失败
	RELOCLIFTFAIL("relocLiftFail"),
//	抬起重定位成功
	RELOCLIFTOK("relocLiftOk"),
//	开始原地重定位
	RELOCONCHGSTART("relocOnChgStart"),
//	原地重定位失败
	RELOCONCHGFAIL("relocOnChgFail"),
//	原地重定位成功
	RELOCONCHGOK("relocOnChgOk"),
//	开始回充重定位
	RELOCGOCHGSTART("relocGoChgStart"),
//	回充重定位失败
	RELOCGOCHGFAIL("relocGoChgFail"),
//	回充重定位成功
	RELOCGOCHGOK("relocGoChgOk");

    private final String value;

    MapBuildReloc(String val) {
        this.value = val;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Matching is case-sensitive while the strings mix casing ("Recovering" but "relocLiftStart"),
     * so input must keep exact case; MapBuildStatus accepts the same twelve strings.
     */
    public static MapBuildReloc getEnum(String value){
        for(MapBuildReloc v : values()){
            if(v.getValue().equals(value)){
                return v;
            }
        }

        return null;  
    }
}
