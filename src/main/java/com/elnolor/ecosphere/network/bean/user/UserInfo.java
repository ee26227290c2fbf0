/*
 * Read-only uid and email. No code here assigns them, so unset fields read null.
 */
package com.elnolor.ecosphere.network.bean.user;

import java.io.Serializable;

/**
 * Data of user/getUserInfo.
 */
public class UserInfo implements Serializable {
    private String uid;
    private String email;

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}
