/*
 * A mutable registration record of ten String fields. It is filled all at once by the full
 * constructor, or one field at a time through setters after the no-arg constructor.
 */
package com.elnolor.ecosphere.xianbot.entity;

/**
 * 注册实体类
 *
 */
public class Registered {
    /**
     * Every field is a String, including Age and IsThirdPlatform, so no number or flag parsing or
     * checking is done here.
     */
    private String Account;
    private String Nickname;
    private String Sex;
    private String Age;
    private String Region;
    private String AppType;
    private String AppVersion;
    private String ContactNumber;
    private String IsThirdPlatform;
    private String Remark;

    /**
     * The arguments are positional in the order account, nickname, sex, age, region, appType,
     * app_Version, contactNumber, isThirdPlatform, remark. All are Strings, so a swapped pair
     * still compiles.
     */
    public Registered(String account, String nickname, String sex, String age,
                      String region, String appType, String app_Version,
                      String contactNumber, String isThirdPlatform, String remark) {
        super();
        Account = account;
        Nickname = nickname;
        Sex = sex;
        Age = age;
        Region = region;
        AppType = appType;
        // The parameter app_Version fills the field AppVersion.
        AppVersion = app_Version;
        ContactNumber = contactNumber;
        IsThirdPlatform = isThirdPlatform;
        Remark = remark;
    }

    /**
     * Leaves all ten fields null until the setters are called.
     */
    public Registered() {
        super();
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getAccount() {
        return Account;
    }

    public void setNickname(String nickname) {
        Nickname = nickname;
    }

    public String getNickname() {
        return Nickname;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getSex() {
        return Sex;
    }

    public void setAge(String age) {
        Age = age;
    }

    public String getAge() {
        return Age;
    }

    public void setRegion(String region) {
        Region = region;
    }

    public String getRegion() {
        return Region;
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

    public void setContactNumber(String contactNumber) {
        ContactNumber = contactNumber;
    }

    public String getContactNumber() {
        return ContactNumber;
    }

    public void setIsThirdPlatform(String isThirdPlatform) {
        IsThirdPlatform = isThirdPlatform;
    }

    public String getIsThirdPlatform() {
        return IsThirdPlatform;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getRemark() {
        return Remark;
    }
}
