/*
 * Gets the login result: user details on success, error number and text on failure.
 */
package com.elnolor.lib_iot_client;

public interface LoginStatusListener {
    void onLoginSuccess(String userName, String userId, String token, String resource);

    void onLoginFail(int errno, String err);
}
