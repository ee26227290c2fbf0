/*
 * Stand-in for OpenAccountSession of the Aliyun/Alibaba OpenAccount SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.alibaba.sdk.android.openaccount.model;

import java.util.Map;

public interface OpenAccountSession {
    boolean isLogin();

    User getUser();

    Map<String, Object> getOtherInfo();

    String getUserId();

    long getLoginTime();
}
