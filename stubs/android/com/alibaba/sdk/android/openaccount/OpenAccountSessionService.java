/*
 * Stand-in for OpenAccountSessionService of the Aliyun/Alibaba OpenAccount SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.alibaba.sdk.android.openaccount;

public class OpenAccountSessionService {
    public void refreshSession(boolean isForce) {
    }
}
