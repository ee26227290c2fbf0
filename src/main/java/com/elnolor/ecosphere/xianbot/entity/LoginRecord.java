/*
 * A mutable record of one login or logout event made of six strings: account, app type and
 * version, date, state and remark. All six are given to the constructor and can be changed through
 * setters.
 */
package com.elnolor.ecosphere.xianbot.entity;

/**
 * 用户登入与登出记录
 *
 */
public class LoginRecord {
    private String Account;
    private String AppType;
    private String AppVersion;
    /**
     * Held as a plain String, so this class enforces no date format.
     */
    private String LoginOrOutDate;
    private String State;
    private String Remark;

    /**
     * The parameters are positional and all Strings, so swapping two of them compiles without
     * warning.
     */
    public LoginRecord(String account, String appType, String app_Version, String loginOrOutDate, String state, String remark) {
        // No "this." is needed because the capitalized field names differ in case from the
        // lowercase parameters.
        Account = account;
        AppType = appType;
        // The parameter app_Version fills the field AppVersion.
        AppVersion = app_Version;
        LoginOrOutDate = loginOrOutDate;
        State = state;
        Remark = remark;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getAccount() {
        return Account;
    }

    public void setAppType(String appType) {
        AppType = appType;
    }

    public String getAppType() {
        return AppType;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public String getAppVersion() {
        return AppVersion;
    }

    public void setLoginOrOutDate(String loginOrOutDate) {
        LoginOrOutDate = loginOrOutDate;
    }

    public String getLoginOrOutDate() {
        return LoginOrOutDate;
    }

    public void setState(String state) {
        State = state;
    }

    public String getState() {
        return State;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getRemark() {
        return Remark;
    }
}
