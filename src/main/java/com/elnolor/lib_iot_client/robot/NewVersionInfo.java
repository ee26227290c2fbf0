package com.elnolor.lib_iot_client.robot;

import java.io.Serializable;

/**
 * 新版本信息
 */
public class NewVersionInfo implements Serializable {

    /** 新版本号 */
    public String version;

    /** 是否强制升级 */
    public boolean force = false;

    /** 版本日志 */
    public String changeLog;

}
