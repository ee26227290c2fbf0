/*
 * Wraps a Slim robot client for one device. The constructor takes the serial from the JID, builds
 * the client, and attaches the listener before calling initOthers. initOthers does nothing, so
 * buttons and consumables keep their CommonDevice settings.
 */
package com.elnolor.ecosphere.randomdeebot.device;

import android.content.Context;

import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.Slim;

public class EcoSlim extends CommonDevice {

    public EcoSlim(Context context, Device deviceInfo) {
        mDeviceInfo = deviceInfo;
        mJID = deviceInfo.getPrivateData().getJid();
        // The serial is the JID text before the first "@", or the whole JID when it has no "@".
        String[] strs = mJID.split("@");
        IOTDeviceInfo iotDeviceInfo = new IOTDeviceInfo();
        iotDeviceInfo.iotDeviceType =IOTDeviceType.ECO_DEVICE_SLIM;
        iotDeviceInfo.sn = strs[0];
        iotDeviceInfo.nickName = deviceInfo.getPrivateData().getNickName();
        this.mDeviceType = iotDeviceInfo.iotDeviceType;
        IOTClient iotClient = IOTClient.getInstance(context);
        mRobot = new Slim(iotClient, iotDeviceInfo, context);
        // The listener must be built before setListener hands it to the client.
        initListener();
        mRobot.setListener(mListener);
        initOthers();
    }



    @Override
    public void initListener() {
        super.initListener();
    }

    public void initOthers() {}

    public Slim getIOTSlimClient() {
        // Returns null whenever mRobot is not a Slim.
        return mRobot instanceof Slim ? (Slim) mRobot : null;
    }

    @Override
    public void destroy() {
        // Releases the underlying robot client.
        mRobot.Destroy();
    }

}
