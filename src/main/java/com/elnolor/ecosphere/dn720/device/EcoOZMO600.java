/*
 * Same setup as EcoDN720 but typed as ECO_DEVICE_DEEBOT_OZMO_600: the serial comes from the JID
 * before '@', a DG720 client drives the robot, and initOthers sets four bottom-bar commands and
 * three consumables.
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
public class EcoOZMO600 extends CommonDevice {

    // Null only if mRobot is not a DG720; this constructor always assigns one.
    public DG720 getIOTSlimClient() {
        if (mRobot instanceof DG720) return (DG720) mRobot;
        return null;
    }

    @Override
    public void destroy() {
        // mRobot is set in the constructor, so destroy can be called on any constructed instance.
        mRobot.Destroy();
    }

    public EcoOZMO600(Context context, Device deviceInfo) {

        mDeviceInfo = deviceInfo;
        mJID = mDeviceInfo.getPrivateData().getJid();
        String[] temp = mJID.split("@");

        IOTDeviceInfo iotDeviceInfo = new IOTDeviceInfo();
        iotDeviceInfo.iotDeviceType = IOTDeviceType.ECO_DEVICE_DEEBOT_OZMO_600;
        mDeviceType = iotDeviceInfo.iotDeviceType;
        // Serial is the JID prefix, e.g. "sn1@host" gives "sn1"; a null JID throws at the split
        // above.
        iotDeviceInfo.sn = temp[0];
        iotDeviceInfo.nickName = mDeviceInfo.getPrivateData().getNickName();
        IOTClient iotClient = IOTClient.getInstance(context);

        mRobot = new DG720(iotClient, iotDeviceInfo, context);

        // Must precede setListener below so the listener handed to the robot is already
        // initialised.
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
