/*
 * Wraps RetroNetwork: initRetroNetwork passes the application class and fixed string settings to
 * RetroNetwork.init. getApiService then builds an ApiService for an environment key using the
 * current Constants values.
 */
package com.elnolor.ecosphere.network;

import android.content.Context;

import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.network.api.ApiService;
import com.elnolor.network.RetroNetwork;

public class Network {

    /**
     * RetroNetwork配置初始化的地方
     */
    public static void initRetroNetwork(Context context) {
        RetroNetwork.init(context, GlobalApplication.class, "UMENG_CHANNEL", "i_eco_e", "release");
    }

    /**
     * 获取ApiService
     */
    public static ApiService getApiService(String envKey) {
        // Constants.country and Constants.lang are read on each call, so updating them first makes
        // the next service use the new codes.
        return RetroNetwork.getService(ApiService.class, envKey, Constants.country, Constants.lang);
    }
}
