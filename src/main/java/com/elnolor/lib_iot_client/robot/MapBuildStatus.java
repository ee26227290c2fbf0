package com.elnolor.lib_iot_client.robot;

/**
 * This enum holds every MapBuildReloc string plus "none", "building" and "built".
 */
public enum MapBuildStatus {
//	none 不做任何显示
	NONE("none"),
//	building 在建图
	BUILDING("building"),
//	Recovering 正在恢复地图
	RECOVERING("Recovering"),
//	RecoverOk 恢复地图成功
	RECOVEROK("RecoverOk"),
//	RecoverFail 恢复地图失败
	RECOVERFAIL("RecoverFail"),
//	built 建图完成
	BUILT("built"),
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

    MapBuildStatus(String val) {
        this.value = val;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * The match is exact and case-sensitive. An unknown string or null returns null.
     */
    public static MapBuildStatus getEnum(String value){
        for(MapBuildStatus v : values()){
            if(v.getValue().equals(value)){
                return v;
            }
        }

        return null;  
    }
}
