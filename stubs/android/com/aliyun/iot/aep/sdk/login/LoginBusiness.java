/*
 * Stand-in for LoginBusiness of the Aliyun/Alibaba login SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.aliyun.iot.aep.sdk.login;

import android.content.Context;

public class LoginBusiness {
    private static ILoginAdapter adapter;

    public static void init(Context context, ILoginAdapter loginAdapter, boolean debug, String env) {
        adapter = loginAdapter;
    }

    public static ILoginAdapter getLoginAdapter() {
        return adapter;
    }

    public static boolean isLogin() {
        return adapter != null && adapter.isLogin();
    }

    public static void login(ILoginCallback callback) {
        if (adapter == null) {
            callback.onLoginFailed(-1, "LoginBusiness not initialised");
            return;
        }
        adapter.login(callback);
    }
}
