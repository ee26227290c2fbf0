package com.elnolor.ecosphere.manager.device;

import java.io.Serializable;

/**
 * One cleaning schedule: name, start time, week days (7 characters '0'/'1', Sunday first) and
 * whether it is on. ListUtils.getPointList filters by the field name "isOn".
 */
public class CleanScheduleInfo implements Serializable {
	private String schduleName;
	private int hour;
	private int minute;
	private String weekDay;
	private boolean isOn;

	public String getSchduleName() {
		return schduleName;
	}

	public void setSchduleName(String schduleName) {
		this.schduleName = schduleName;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public String getWeekDay() {
		return weekDay;
	}

	public void setWeekDay(String weekDay) {
		this.weekDay = weekDay;
	}

	public boolean isOn() {
		return isOn;
	}

	public void setOn(boolean on) {
		isOn = on;
	}
}
