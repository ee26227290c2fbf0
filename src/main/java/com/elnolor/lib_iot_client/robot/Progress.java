/*
 * Serializable holder for one upgrade progress report; the constructor sets only progress, leaving
 * status, voiceId and downAct null until assigned.
 */
package com.elnolor.lib_iot_client.robot;

import java.io.Serializable;

public class Progress implements Serializable {

    /**
     * @param progress 当前升级进度
     */
    public Progress(String progress){
        this.progress = progress;
    }

    /** 升级状态 */
    public UpgradeStatus status;

    public String voiceId;

    /** 升级进度 */
    public String progress;

    /** 升级动作 */
    public DownAct downAct;


}
