/*
 * Stand-in for SessionManagerService of the Aliyun/Alibaba OpenAccount SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.alibaba.sdk.android.openaccount.session;

public class SessionManagerService {
    public boolean isSessionExpired() {
        return true;
    }

    public Long getSessionCreationTime() {
        return null;
    }

    public String getSessionId() {
        return null;
    }

    public Long getSessionExpiredIn() {
        return null;
    }
}
