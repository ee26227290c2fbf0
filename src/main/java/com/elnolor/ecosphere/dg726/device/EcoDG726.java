/*
 * Wraps a DG726 robot client for model code 130 on top of CommonDevice. The constructor takes the
 * serial number from the device's JID, builds the client on the shared IOTClient, attaches the
 * listener, then sets which bottom buttons and consumables this model shows.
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

public class EcoDG726 extends CommonDevice {

    /**
     * Returns mRobot as a DG726, or null if it holds another type.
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

    public EcoDG726(Context context, Device mDeviceInfo) {
        this.mDeviceInfo = mDeviceInfo;
        mJID = mDeviceInfo.getPrivateData().getJid();
        // The serial number is the text before the first '@': "abc@host" gives "abc"; a JID
        // without '@' is used whole.
        String[] strings = mJID.split("@");
        IOTDeviceInfo iotDeviceInfo = new IOTDeviceInfo();
        iotDeviceInfo.iotDeviceType = IOTDeviceType.ECO_DEVICE_DG726;
        mDeviceType = iotDeviceInfo.iotDeviceType;
        iotDeviceInfo.sn = strings[0];
        iotDeviceInfo.nickName = mDeviceInfo.getPrivateData().getNickName();
        IOTClient iotClient = IOTClient.getInstance(context);
        mRobot = new DG726(iotClient, iotDeviceInfo, context);
        // Order matters: mListener is handed to the robot only after initListener has run.
        initListener();
        mRobot.setListener(mListener);
        initOthers();
    }

    public void initOthers() {
        // Nine buttons: the mode and charge commands plus two suction levels and three water
        // levels.
        mBottomButtonConfig = new Command[]{Command.AUTO, Command.BORDER, Command.FIXED, Command.CHARGE, Command.STANDARD, Command.STRONG, Command.XIAOSHUILIANG, Command.ZHONGSHUILIANG, Command.DASHUILIANG};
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
