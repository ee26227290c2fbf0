package com.elnolor.lib_iot_client;

/**
 * Receives the auth code with its signature and language, or an error.
 */
public interface NeedAuthCallBack {
    /**
     * @param authCode 登录秘钥
     * @param authInfo 签名信息
     */
    void onAuthCode(String authCode, String authInfo, IOTLanguage lb);

    void onFail(int errId, String err);
}
