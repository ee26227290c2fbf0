/*
 * Plain holder for the values read on the settings screen: string fields set and read one by one,
 * plus two integer sensitivities. Nothing is validated or converted.
 */
package com.elnolor.ecosphere.anbot.ui.anbotgroupsetting;

/**
 * 集团设置界面获取得到的数据信息。
 */
public class DeebotInfo {
	String td;
	String capacity;
	String setTimeValue;
	String setCleanTimeValue;
	String resetDeebotValue;
	String cleanType;
	String chargeType;
	/**
	 * Both sensitivities stay -1 until their setter is called, so reading -1 shows no other value
	 * has been stored.
	 */
	private int downVisionSensivitity = -1;
	private int sideVisionSensivitity = -1;

	public void setTd(String td) {
		this.td = td;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	/**
	 * setTimeValue and getTimeValue write and read the field named setTimeValue; setCleanTimeValue
	 * and getCleanTimeValue pair on setCleanTimeValue the same way.
	 */
	public void setTimeValue(String setTimeValue) {
		this.setTimeValue = setTimeValue;
	}

	public void setCleanTimeValue(String setCleanTimeValue) {
		this.setCleanTimeValue = setCleanTimeValue;
	}

	public void setResetDeebotValue(String resetDeebotValue) {
		this.resetDeebotValue = resetDeebotValue;
	}

	public void setCleanType(String cleanType) {
		this.cleanType = cleanType;
	}

	public void setChargeType(String chargeType) {
		this.chargeType = chargeType;
	}

	public String getTd() {
		return td;
	}

	public String getCapacity() {
		return capacity;
	}

	public String getTimeValue() {
		return setTimeValue;
	}

	public String getCleanTimeValue() {
		return setCleanTimeValue;
	}

	public String getResetDeebotValue() {
		return resetDeebotValue;
	}

	public String getCleanType() {
		return cleanType;
	}

	public String getChargeType() {
		return chargeType;
	}

	public int getDownVisionSensivitity() {
		return downVisionSensivitity;
	}

	public void setDownVisionSensivitity(int downVisionSensivitity) {
		this.downVisionSensivitity = downVisionSensivitity;
	}

	public int getSideVisionSensivitity() {
		return sideVisionSensivitity;
	}

	public void setSideVisionSensivitity(int sideVisionSensivitity) {
		this.sideVisionSensivitity = sideVisionSensivitity;
	}
}
