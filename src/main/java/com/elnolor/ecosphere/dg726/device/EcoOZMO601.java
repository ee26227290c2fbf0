/*
 * Wraps the robot for model code 159 on top of CommonDevice. It builds the same DG726 client class
 * as EcoDG726 but tags it with the OZMO601 device type. Its constructor takes the serial from the
 * JID and builds the client on the shared IOTClient. It then attaches the listener and sets up
 * buttons and consumables.
 */
package com.elnolor.ecosphere.dg726.device;

import android.content.Context;

import com.elnolor.ecosphere.dg726.helper.Command;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DG726;

public class EcoOZMO601 extends CommonDevice {

    /**
     * Returns mRobot as a DG726, the class the constructor creates; null for any other type.
     */
    public DG726 getIOTSlimClient() {
        if ((mRobot instanceof DG726)) {
            return (DG726) mRobot;
        }
        return null;
    }

    @Override
    public void destroy() {
        mRobot.Destroy();
    }

    public EcoOZMO601(Context context, Device mDeviceInfo) {
        this.mDeviceInfo = mDeviceInfo;
        mJID = mDeviceInfo.getPrivateData().getJid();
        // The serial number is the text before the first '@' in the JID.
        String[] strings = mJID.split("@");
        IOTDeviceInfo iotDeviceInfo = new IOTDeviceInfo();
        iotDeviceInfo.iotDeviceType = IOTDeviceType.ECO_DEVICE_OZMO601;
        mDeviceType = iotDeviceInfo.iotDeviceType;
        iotDeviceInfo.sn = strings[0];
        iotDeviceInfo.nickName = mDeviceInfo.getPrivateData().getNickName();
        IOTClient iotClient = IOTClient.getInstance(context);
        mRobot = new DG726(iotClient, iotDeviceInfo, context);
        initListener();
        mRobot.setListener(mListener);
        initOthers();
    }

    public void initOthers() {
        // Only the four mode and charge buttons; unlike EcoDG726 there are no suction or
        // water-level buttons.
        mBottomButtonConfig = new Command[]{Command.AUTO, Command.BORDER, Command.FIXED, Command.CHARGE};
        mConsumable = new ComponentType[]{
                ComponentType.SIDEBRUSH,
                ComponentType.BRUSH,
                ComponentType.DUSTCASEHEAP
        };
    }

    @Override
    public void initListener() {
        super.initListener();
    }

}
