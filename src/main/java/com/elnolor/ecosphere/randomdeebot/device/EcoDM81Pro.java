/*
 * Wraps a DM81_Pro robot client for one device, with the device type set to DM81_Pro. The
 * constructor takes the serial from the JID and builds the client. It then attaches the shared
 * listener and sets the same bottom buttons and consumables as the DM80Pro wrapper.
 */
package com.elnolor.ecosphere.randomdeebot.device;

import android.content.Context;

import com.elnolor.ecosphere.randomdeebot.helper.Command;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DM81_Pro;

public class EcoDM81Pro extends CommonDevice {

    public EcoDM81Pro(Context context, Device deviceInfo) {
        mDeviceInfo = deviceInfo;
        mJID = deviceInfo.getPrivateData().getJid();
        // Only the part of the JID before the first "@" becomes the serial; without an "@", the
        // whole JID is used.
        String[] strs = mJID.split("@");
        IOTDeviceInfo iotDeviceInfo = new IOTDeviceInfo();
        iotDeviceInfo.iotDeviceType =IOTDeviceType.ECO_DEVICE_DM81_Pro;
        iotDeviceInfo.sn = strs[0];
        iotDeviceInfo.nickName = deviceInfo.getPrivateData().getNickName();

        IOTClient iotClient = IOTClient.getInstance(context);
        this.mDeviceType = iotDeviceInfo.iotDeviceType;
        mRobot = new DM81_Pro(iotClient, iotDeviceInfo, context);
        // The listener must be built here before setListener passes it to the client.
        initListener();
        mRobot.setListener(mListener);
        initOthers();
    }

    public void initOthers() {
        // Sets six bottom-button commands and three tracked consumables: side brush, brush and
        // dust case.
        mBottomButtonConfig = new Command[]{Command.AUTO, Command.BORDER, Command.FIXED, Command.CHARGE, Command.STANDARD, Command.STRONG};
        mConsumable = new ComponentType[]{ComponentType.SIDEBRUSH,ComponentType.BRUSH,ComponentType.DUSTCASEHEAP};
    }

    @Override
    public void initListener() {
        super.initListener();
    }

    public DM81_Pro getIOTDM81Client() {
        // Returns null whenever mRobot is not a DM81_Pro.
        return mRobot instanceof DM81_Pro ? (DM81_Pro) mRobot : null;
    }

    @Override
    public void destroy() {
        // Releases the underlying robot client.
        mRobot.Destroy();
    }



}
