/*
 * Wi-Fi provisioning contract: register a listener, start with SSID, password, region and QR code,
 * or stop; PreSmartConfig reports a String result through its listener.
 */
package com.elnolor.lib_iot_client;

import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

public interface SmartConfigerCtx
{
    public void startSmartConfig(String ssid, String password, String region, String qrCode);
    public void registSmartConfigListener(SmartConfigListener smartConfigListener);
    public void stopSmartConfig();
    public void PreSmartConfig(String ssid, String password, String region, EcoRobotResponseListener<String> responseListener);
}
