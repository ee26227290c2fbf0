/*
 * Wraps a Mini2 robot client for one device. The constructor takes the serial from the JID, builds
 * the client and attaches the listener. It then calls initOthers, which leaves the button and
 * consumable settings as they are. The go-charge action is overridden so that it refuses when the
 * model already reports charging.
 */
package com.elnolor.ecosphere.randomdeebot.device;

import android.content.Context;
import android.widget.Toast;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.randomdeebot.helper.CommonRespListener;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.Mini2;

public class EcoMini2 extends CommonDevice {

    public EcoMini2(Context context, Device deviceInfo) {
        mDeviceInfo = deviceInfo;
        mJID = deviceInfo.getPrivateData().getJid();
        // The serial is the JID text before the first "@", or the whole JID when it has no "@".
        String[] strs = mJID.split("@");
        IOTDeviceInfo iotDeviceInfo = new IOTDeviceInfo();
        iotDeviceInfo.iotDeviceType =IOTDeviceType.ECO_DEVICE_Mini2;
        iotDeviceInfo.sn = strs[0];
        iotDeviceInfo.nickName = deviceInfo.getPrivateData().getNickName();
        this.mDeviceType = iotDeviceInfo.iotDeviceType;
        IOTClient iotClient = IOTClient.getInstance(context);
        mRobot = new Mini2(iotClient, iotDeviceInfo, context);
        // initListener runs first so that mListener exists when setListener passes it to the
        // client.
        initListener();
        mRobot.setListener(mListener);
        initOthers();
    }


    @Override
    public void initListener() {
        super.initListener();
    }

    /**
     * Returns null whenever mRobot is not a Mini2.
     */
    public Mini2 getIOTSlimClient() {
        return mRobot instanceof Mini2 ? (Mini2) mRobot : null;
    }

    @Override
    public void destroy() {
        mRobot.Destroy();
    }

    /**
     * Left empty, so this model keeps whatever button and consumable settings CommonDevice gives
     * it.
     */
    public void initOthers() {}


    @Override
    public void performGoCharge(Context context, boolean needCleanBeforeCharge, CommonRespListener listener) {


        // When the model reports slot or wire charging, a short toast is shown and neither mAction
        // nor the listener is called. Any other charge state, including null, is passed on to
        // mAction with the same arguments.
        if (getmDeviceModule().mChargeState == ChargeState.SLOT_CHARGING || getmDeviceModule().mChargeState == ChargeState.WIRE_CHARGING) {
            Toast.makeText(context, context.getString(R.string.random_deebot_already_incharge), Toast.LENGTH_SHORT).show();
        } else {
            mAction.performGoCharge(context,needCleanBeforeCharge,listener);
        }

    }


}
