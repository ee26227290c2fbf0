package com.elnolor.ecosphere.anbot.unibot.cleansinglesetting;

/**
 * One work-log entry of the robot: date "yyyy-MM-dd HH:mm", event code (index into unibot_work_log)
 * and the date as epoch seconds for sorting.
 */
public class WorkLogPo {
	private String date;
	private String evt;
	private int time;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getEvt() {
		return evt;
	}

	public void setEvt(String evt) {
		this.evt = evt;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
