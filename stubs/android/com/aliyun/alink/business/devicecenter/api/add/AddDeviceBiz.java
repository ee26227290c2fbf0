/*
 * Stand-in for AddDeviceBiz of the Aliyun/Alibaba device center SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

public class AddDeviceBiz {
    private static final AddDeviceBiz instance = new AddDeviceBiz();
    private DeviceInfo device;

    public static AddDeviceBiz getInstance() {
        return instance;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public void startAddDevice(Context context, IAddDeviceListener listener) {
        DCErrorCode error = new DCErrorCode("-1", "no Aliyun device center");
        listener.onPreCheck(false, error);
        listener.onProvisionedResult(false, device, error);
    }

    public void toggleProvision(String ssid, String password, int timeoutSeconds) {
    }

    public void stopAddDevice() {
    }
}
