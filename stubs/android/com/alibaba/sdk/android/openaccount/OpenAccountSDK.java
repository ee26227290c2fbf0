/*
 * Stand-in for OpenAccountSDK of the Aliyun/Alibaba OpenAccount SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.alibaba.sdk.android.openaccount;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.callback.InitResultCallback;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;

import java.util.HashMap;
import java.util.Map;

public class OpenAccountSDK {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    static {
        services.put(OpenAccountService.class, new OpenAccountService());
        services.put(OpenAccountSessionService.class, new OpenAccountSessionService());
        services.put(SessionManagerService.class, new SessionManagerService());
    }

    public static void turnOnDebug() {
    }

    public static void asyncInit(Context context, InitResultCallback callback) {
        callback.onFailure(-1, "no OpenAccount service");
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }
}
