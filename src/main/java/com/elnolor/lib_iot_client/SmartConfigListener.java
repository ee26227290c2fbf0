/*
 * Wi-Fi provisioning callback whose methods are all empty, so a subclass overrides only what it
 * needs. Three success overloads identify the device differently; the others report failure with
 * step and device, or progress per step.
 */
package com.elnolor.lib_iot_client;

public abstract class SmartConfigListener {

    /**
     * 不再建议使用
     */
    @Deprecated
    public void onWIFI_CONFIG_OK(WifiConfigType confType, String deviceid, IOTDeviceType deviceType) {

    }

    public void onWIFI_CONFIG_OK(WifiConfigType configType, String deviceName, String productKey) {

    }

    public void onWIFI_CONFIG_OK(WifiConfigType confType, IOTDeviceInfo deviceInfo) {

    }

    public void onWIFI_CONFIG_FAIL(int errCode, String errStr, WifiConfigType confType, WifiConfigStep step, String deviceid, IOTDeviceType deviceType) {

    }

    public void onWIFI_CONFIGING(WifiConfigStep step) {

    }

}
