/*
 * Stand-in for ILoginAdapter of the Aliyun/Alibaba login SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.aliyun.iot.aep.sdk.login;

import com.aliyun.iot.aep.sdk.login.data.UserInfo;

public interface ILoginAdapter {
    void refreshSession(boolean isForce, IRefreshSessionCallback callback);

    void registerLoginListener(ILoginStatusChangeListener listener);

    void unRegisterLoginListener(ILoginStatusChangeListener listener);

    void login(ILoginCallback callback);

    void logout(ILogoutCallback callback);

    boolean isLogin();

    UserInfo getUserData();

    Object getSessionData();

    String getSessionId();
}
