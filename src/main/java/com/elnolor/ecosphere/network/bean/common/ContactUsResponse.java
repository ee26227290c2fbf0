/*
 * Serializable response bean holding a list of contact regions; the setter stores the given list
 * reference as is, with no checks.
 */
package com.elnolor.ecosphere.network.bean.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 联系我们
 * 
 */
public class ContactUsResponse implements Serializable {

	private ArrayList<ContactUsRegion> regionList;

	public ArrayList<ContactUsRegion> getRegionList() {
		return regionList;
	}

	public void setRegionList(ArrayList<ContactUsRegion> regionList) {
		this.regionList = regionList;
	}
}
