/*
 * Stand-in for MobileChannel of the Aliyun/Alibaba IoT channel SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.aliyun.alink.linksdk.channel.mobile.api;

import android.content.Context;

import com.aliyun.alink.linksdk.channel.core.base.AError;

public class MobileChannel {
    private static final MobileChannel instance = new MobileChannel();
    private MobileConnectState state = MobileConnectState.DISCONNECTED;

    public static MobileChannel getInstance() {
        return instance;
    }

    public MobileConnectState getMobileConnectState() {
        return state;
    }

    public void startConnect(Context context, MobileConnectConfig config, IMobileConnectListener listener) {
        state = MobileConnectState.CONNECTFAIL;
        listener.onConnectStateChange(state);
    }

    public void bindAccount(String iotToken, IMobileRequestListener listener) {
        listener.onFailure(new AError(-1, "no Aliyun channel"));
    }

    public void unBindAccount(IMobileRequestListener listener) {
        listener.onFailure(new AError(-1, "no Aliyun channel"));
    }
}
