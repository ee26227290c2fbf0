/*
 * Read-only result of a sign-in or registration: uid, user name, email and access token, exposed
 * through getters only. Any field not filled in reads null.
 */
package com.elnolor.ecosphere.network.bean.user;

import java.io.Serializable;

/**
 * Data of user/login, checkLogin, register and directRegister.
 */
public class UserLogin implements Serializable {
    private String uid;
    private String userName;
    private String email;
    private String accessToken;

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
