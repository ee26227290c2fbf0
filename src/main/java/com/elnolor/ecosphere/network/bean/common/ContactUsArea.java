/*
 * Holds one area's service contact, listed in ContactUsRegion.getAreaList. It has getters only,
 * and no code here assigns a field, so any field not filled in from outside reads null.
 */
package com.elnolor.ecosphere.network.bean.common;

import java.io.Serializable;

/**
 * 联系我们: the service contact of one area.
 */
public class ContactUsArea implements Serializable {
    private String areaName;
    private String serviceProvider;
    private String phoneAvailableTime;
    private String email;
    private String phoneNo;

    public String getAreaName() {
        return areaName;
    }

    public String getServiceProvider() {
        return serviceProvider;
    }

    public String getPhoneAvailableTime() {
        return phoneAvailableTime;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }
}
