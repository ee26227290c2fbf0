/*
 * Serializable record for one device-list entry. parseXml fills id, cls and nickname, then passes
 * the entry to DataParseUtil.parseSN.
 */
package com.elnolor.lib_iot_client.entity_private;

import java.io.Serializable;

/**
 * <p>描述：设备相关的详细信息</p>
 */
public class DeviceInfo_Private implements Serializable{
    /**
     * jid 集合信息
     */
    public String id;
    /**
     * 设备型号信息
     */
    public String cls;
    /**
     * 别名
     */
    public String nickname;


    /**
     * 设置部分的拆分信息
     */
    public String realm;
    public String sn;
    public String resource;
}
