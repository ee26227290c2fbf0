/*
 * Mutable status holder for one robot, keyed by the jid given to the constructor: battery, a time
 * value, cleaning and charger states, hepa and a version string. Two enums list the possible
 * cleaning and charger states. Setters store values as given, with no range or null checks.
 */
package com.elnolor.ecosphere.manager.device.info;

/**
 * 存放deebot 的信息
 * 
 */
public class DeebotInfo {

	/**
	 * 清扫状态
	 */
	public enum CleanStatus {
		UNKNOW, 
		STOP,
		PAUSE,
		AUTO_CLEAN,
		SPOT_CLEAN,
		SOPTAREA_CLEAN,
		BORDER, 
		SINGLE_ROOM,
		BUILDING
	}

	public enum ChargerStatus {
	   UNKOWN,	
	   IDLE,
	   CHARGING,
	   GO_CHARGING
	}
	
	private String jid;
	private int battery;
	private long currentTime;
	/**
	 * Both state fields start null, not UNKNOW or UNKOWN, until a setter is called.
	 */
	private CleanStatus cleanStatus;
	private ChargerStatus chargerStatus;
	private int hepa;
	private String version;
	

	public DeebotInfo(String jid) {
		this.jid = jid;
	}
	
	
	public String getJid() {
		return jid;
	}


	public void setJid(String jid) {
		this.jid = jid;
	}


	public int getBattery() {
		return battery;
	}


	public void setBattery(int battery) {
		this.battery = battery;
	}


	public long getCurrentTime() {
		return currentTime;
	}


	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}


	public CleanStatus getCleanStatus() {
		return cleanStatus;
	}


	public void setCleanStatus(CleanStatus cleanStatus) {
		this.cleanStatus = cleanStatus;
	}


	public ChargerStatus getChargerStatus() {
		return chargerStatus;
	}


	public void setChargerStatus(ChargerStatus chargerStatus) {
		this.chargerStatus = chargerStatus;
	}

	public int getHepa() {
		return hepa;
	}
	
	public void setHepa(int hepa) {
		this.hepa = hepa;
	}
	
	
	public String getVersion() {
		return version;
	}


	public void setVersion(String version) {
		this.version = version;
	}


	/**
	 * Does nothing when called.
	 */
	public void free() {

	}
}
