/*
 * A DG720 that sends over an IOTMqDevice and answers GetWKVer through a JSON protocol object;
 * everything else comes from DG720.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTMqDevice;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotProtocol;
import com.elnolor.lib_iot_client.robot.protocol.EcoRobotWuKongMqProtocol_json;

public class IOTTestDevice extends DG720 {

	
    EcoRobotWuKongMqProtocol_json ecoCommonRobot_json;

    /**
     * Runs after super(...), so the inherited iotDevice and ecoRobotProtocol end up holding the
     * objects built here; both protocol objects share one IOTMqDevice.
     */
    IOTTestDevice(IOTClient client, IOTDeviceInfo devInfo, Context context) {
        super(client, devInfo, context);
        this.iotDevice = new IOTMqDevice(client, devInfo, context);
        this.ecoRobotProtocol = new EcoRobotProtocol(this.iotDevice, context);
        this.ecoCommonRobot_json = new EcoRobotWuKongMqProtocol_json(this.iotDevice, context);
    }

    @Override
	public void GetWKVer(EcoRobotResponseListener<EcoRobotWKVer> listener) {
		ecoCommonRobot_json.GetWKVer(listener);
	}
}
