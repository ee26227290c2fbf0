/*
 * Stand-in for MobileConnectConfig of the Aliyun/Alibaba IoT channel SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.aliyun.alink.linksdk.channel.mobile.api;

public class MobileConnectConfig {
    public String appkey;
    public String securityGuardAuthcode;
    public boolean autoSelectChannelHost;
}
