/*
 * Base listener whose control-report, online, offline and error callbacks all have empty bodies,
 * so a subclass overrides only the ones it needs.
 */
package com.elnolor.lib_iot_client;

import org.w3c.dom.Element;

public abstract class DeviceListener extends IOTMessageListener {

    /**
     * 设备支持的rmsg上报回调
     */
    public void onRecevieCtl(Element element) {
    }

    public void onLine() {
    }

    public void offLine() {
    }

    @Override
    public void onErr(int errCode, String errMessage) {
    }
}
