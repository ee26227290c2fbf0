package com.elnolor.ecosphere.manager.user;

import java.io.Serializable;

/**
 * The signed-in IoT account: put in intents as the Serializable extra "account" and kept by
 * GlobalInfo. isThirdParty 1 marks an account signed in through a third party.
 */
public class AccountInfo implements Serializable {
    private String userId;
    private String resourceId;
    private String token;
    private String countryCode;
    private String userName;
    private String password;
    private int isThirdParty;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public int getIsThirdParty() {
        return isThirdParty;
    }
}
