/*
 * A variant of SmartConfigerManagerV2 whose startSmartConfig stores the given values in inherited
 * fields and creates a new SmartConfigPingDevice. It then calls startSmartConfigPlusAndAp with
 * false, followed by transWifiData with true.
 */
package com.elnolor.lib_iot_client.smartconfigv2;

import android.content.Context;

import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.smartconfig.remoteNet_config.SmartConfigPingDevice;

public class SmartConfigerManagerV2_SP extends SmartConfigerManagerV2{


    public SmartConfigerManagerV2_SP(Context context){
        super(context);

    }


    @Override
    public void startSmartConfig(String account, String cwssid, String sn, String deviceClass) {
        this.id = account;
        this.ssid = cwssid;
        this.password = sn;
        this.deviceType = deviceClass;
        iotDeviceType = IOTDeviceType.getEnumFromRealm(deviceType);
        // A fresh ping helper for each start means no ping state from an earlier run carries over.
        smartConfigPingDevice = new SmartConfigPingDevice();
        startSmartConfigPlusAndAp(false);
        transWifiData(context,true);
    }
}
