/*
 * Stand-in for LocalDeviceMgr of the Aliyun/Alibaba device center SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;

public class LocalDeviceMgr {
    private static final LocalDeviceMgr instance = new LocalDeviceMgr();

    public static LocalDeviceMgr getInstance() {
        return instance;
    }

    public void getDeviceToken(Context context, String productKey, String deviceName, int timeoutMs, IOnDeviceTokenGetListener listener) {
        listener.onFail("no Aliyun device center");
    }
}
