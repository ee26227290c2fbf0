package com.elnolor.ecosphere.manager.device;

/**
 * One entry of a robot's work log: the time ("yyyy-MM-dd HH:mm") and the event code.
 */
public class CleanRecord {
	private String date;
	private String event;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}
}
