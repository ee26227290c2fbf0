/*
 * Stand-in for PanelDevice of the Aliyun/Alibaba IoT panel SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.aliyun.alink.linksdk.tmp.device.panel;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;

public class PanelDevice {
    private final String iotId;

    public PanelDevice(String iotId) {
        this.iotId = iotId;
    }

    public boolean isInit() {
        return false;
    }

    public void init(Context context, IPanelCallback callback) {
        callback.onComplete(false, "no Aliyun IoT service for " + iotId);
    }

    public void uninit() {
    }

    public void subAllEvents(IPanelEventCallback eventCallback, IPanelCallback callback) {
        callback.onComplete(false, null);
    }

    public void getStatus(IPanelCallback callback) {
        callback.onComplete(false, null);
    }

    public void getProperties(IPanelCallback callback) {
        callback.onComplete(false, null);
    }

    public void setProperties(String params, IPanelCallback callback) {
        callback.onComplete(false, null);
    }

    public void invokeService(String params, IPanelCallback callback) {
        callback.onComplete(false, null);
    }
}
