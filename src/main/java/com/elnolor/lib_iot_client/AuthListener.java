/*
 * Callback interface for two kinds of authorization request, each handed its own callback.
 */
package com.elnolor.lib_iot_client;

public interface AuthListener {
    void onNeedItAuthCode(NeedAuthCallBack authCallBack);
    void onNeedInternationalAuth(NeedInternationalAuthCallBack callBack);
}
