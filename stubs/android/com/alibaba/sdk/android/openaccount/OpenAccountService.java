/*
 * Stand-in for OpenAccountService of the Aliyun/Alibaba OpenAccount SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.alibaba.sdk.android.openaccount;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.callback.LogoutCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.session.SessionListener;

import java.util.ArrayList;
import java.util.List;

public class OpenAccountService {
    private final List<SessionListener> listeners = new ArrayList<>();

    public void addSessionListener(SessionListener listener) {
        listeners.add(listener);
    }

    /** No session exists without the OpenAccount service. */
    public OpenAccountSession getSession() {
        return null;
    }

    public void authCodeLogin(Context context, String authCode, LoginCallback callback) {
        callback.onFailure(-1, "no OpenAccount service");
    }

    public void logout(Context context, LogoutCallback callback) {
        callback.onSuccess();
    }
}
