package com.elnolor.lib_iot_client;

import java.io.Serializable;

/**
 * app版本更新信息， 需要用到名字里面的版本号
 */
public class IOTUpdateInfo implements Serializable {
    // -- 是否需要更新
    public Boolean needUpdate;
    // -- 版本更新描述
    public String changeLog;
    // --版本更新路径
    public String updateUrl;
}
