/*
 * International Slim4 variant. It overrides only the work-mode setter and getter, passing them to
 * the protocol object it inherits.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;

/**
* Slim4_Intl是国际版Slim4的实现类
*/
public class Slim4_intl extends Slim4
{
    public Slim4_intl(IOTClient client, IOTDeviceInfo deviceInfo, Context context) {
        super(client, deviceInfo, context);

    }

    @Override
    public void SetWorkMode(CleanMode mode,EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Calls the inherited ecoRobotProtocol field; both overrides pass the caller's listener
        // through unchanged.
        ecoRobotProtocol.SetWorkMode(mode, ecoRobotResponseListener);
    }

    @Override
    public void GetWorkMode(final EcoRobotResponseListener<CleanMode> ecoRobotResponseListener) {
        ecoRobotProtocol.GetWorkMode(ecoRobotResponseListener);
    }

}
