package com.elnolor.ecosphere.network.bean.user;

import java.io.Serializable;

/**
 * Data of user/getAuthCode: the code the IoT login (loginByItToken) takes.
 */
public class AuthCode implements Serializable {
    private String authCode;

    public String getAuthCode() {
        return authCode;
    }
}
