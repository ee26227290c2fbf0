/*
 * Wraps a DM81 robot client for one device, with the device type set to DM80i. The constructor
 * takes the serial from the device's JID and builds the client. It then hands the shared listener
 * to the client and sets the bottom buttons and consumables for this model.
 */
package com.elnolor.ecosphere.randomdeebot.device;

import android.content.Context;

import com.elnolor.ecosphere.randomdeebot.helper.Command;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DM81;

public class EcoDM80Pro extends CommonDevice {

    public EcoDM80Pro(Context context, Device deviceInfo) {
        mDeviceInfo = deviceInfo;
        mJID = deviceInfo.getPrivateData().getJid();
        // The serial is the part of the JID before the first "@"; a JID with no "@" is used whole.
        String[] strs = mJID.split("@");
        IOTDeviceInfo iotDeviceInfo = new IOTDeviceInfo();
        iotDeviceInfo.iotDeviceType = IOTDeviceType.ECO_DEVICE_DM80i;
        iotDeviceInfo.sn = strs[0];
        iotDeviceInfo.nickName = deviceInfo.getPrivateData().getNickName();

        IOTClient iotClient = IOTClient.getInstance(context);
        this.mDeviceType = iotDeviceInfo.iotDeviceType;
        mRobot = new DM81(iotClient, iotDeviceInfo, context);
        // initListener must run before setListener, so that mListener is ready when it is handed
        // to the client.
        initListener();
        mRobot.setListener(mListener);
        initOthers();
    }

    public void initOthers() {
        // Sets the six commands shown as bottom buttons and the three consumables this model
        // tracks.
        mBottomButtonConfig = new Command[]{Command.AUTO, Command.BORDER, Command.FIXED, Command.CHARGE, Command.STANDARD, Command.STRONG};
        mConsumable = new ComponentType[]{ComponentType.SIDEBRUSH,ComponentType.BRUSH,ComponentType.DUSTCASEHEAP};
    }

    @Override
    public void initListener() {
        super.initListener();
    }

    public DM81 getIOTDM81Client() {
        // Returns null whenever mRobot is not a DM81.
        return mRobot instanceof DM81 ? (DM81) mRobot : null;
    }

    @Override
    public void destroy() {
        // Releases the underlying robot client.
        mRobot.Destroy();
    }


}
