/*
 * Wraps a DN720 robot: the constructor derives the serial from the device JID, builds a
 * DN720-typed IOTDeviceInfo and drives it through a DG720 client. It hands the client the listener
 * from CommonDevice, then initOthers fixes four bottom-bar commands and three tracked consumables.
 */
package com.elnolor.ecosphere.dn720.device;

import android.content.Context;

import com.elnolor.ecosphere.dn720.helper.Command;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DG720;

@SuppressWarnings({"FieldCanBeLocal", "ConstantConditions"})
public class EcoDN720 extends CommonDevice {

    // Returns null only if mRobot is not a DG720, though the constructor here always creates one.
    public DG720 getIOTSlimClient() {
        if (mRobot instanceof DG720) return (DG720) mRobot;
        return null;
    }

    @Override
    public void destroy() {
        mRobot.Destroy();
    }

    public EcoDN720(Context context, Device deviceInfo) {

        mDeviceInfo = deviceInfo;
        // The JID must be present: split below would throw on null, and its part before '@'
        // becomes the serial, e.g. "sn1@host" gives "sn1".
        mJID = mDeviceInfo.getPrivateData().getJid();
        String[] temp = mJID.split("@");

        IOTDeviceInfo iotDeviceInfo = new IOTDeviceInfo();
        iotDeviceInfo.iotDeviceType = IOTDeviceType.ECO_DEVICE_DN720;
        mDeviceType = iotDeviceInfo.iotDeviceType;
        iotDeviceInfo.sn = temp[0];
        iotDeviceInfo.nickName = mDeviceInfo.getPrivateData().getNickName();
        IOTClient iotClient = IOTClient.getInstance(context);

        mRobot = new DG720(iotClient, iotDeviceInfo, context);
        // initListener runs before setListener so the robot receives the listener it prepares.
        initListener();
        mRobot.setListener(mListener);

        initOthers();
    }

    public void initOthers() {
        mBottomButtonConfig = new Command[]{Command.AUTO, 
                Command.BORDER, 
                Command.FIXED,
                Command.CHARGE};
        mConsumable = new ComponentType[]{ComponentType.SIDEBRUSH,
                ComponentType.BRUSH,
                ComponentType.DUSTCASEHEAP};
    }

    @Override
    public void initListener() {
        super.initListener();
    }

}
