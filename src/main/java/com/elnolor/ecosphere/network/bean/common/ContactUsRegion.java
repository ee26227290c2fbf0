/*
 * Groups the ContactUsArea entries of one region. getAreaList returns the stored list itself, or
 * null when none was set.
 */
package com.elnolor.ecosphere.network.bean.common;

import java.io.Serializable;
import java.util.List;

/**
 * 联系我们: one region with its areas.
 */
public class ContactUsRegion implements Serializable {
    private String region;
    private List<ContactUsArea> areaList;

    public String getRegion() {
        return region;
    }

    public List<ContactUsArea> getAreaList() {
        return areaList;
    }
}
