/*
 * Stand-in for TmpInitConfig of the Aliyun/Alibaba IoT panel SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.aliyun.alink.linksdk.tmp.api;

public class TmpInitConfig {
    public final int type;

    public TmpInitConfig(int type) {
        this.type = type;
    }
}
