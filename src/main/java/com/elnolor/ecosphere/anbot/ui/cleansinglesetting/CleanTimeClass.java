/*
 * Mutable holder for one cleaning schedule: a public int per weekday, hour and minute, a day
 * string, a name and flags, plus an index reachable only through its getter and setter.
 */
package com.elnolor.ecosphere.anbot.ui.cleansinglesetting;

public class CleanTimeClass {

	public boolean isSchduleOn = false;
	public int monday;
	public int tuesday;
	public int wednesday;
	public int thursday;
	public int friday;
	public int saturday;
	public int sunday;
	public int hour;
	public int minute;
	public int deleteWitch;
	public String ScheName;
	public String stringDay;
	private int index;
	
	/**
	 * Overwrites the weekday, time, day-string and name fields in one call and leaves isSchduleOn,
	 * deleteWitch and index unchanged.
	 */
	public void setDate(int Monday, int Tuesday, int Wednesday, int Thursday, int Friday, int Saturday, int Sunday, int Hour, int Minute, String StringDay, String ScheduleName){
		monday = Monday;
		tuesday = Tuesday;
		wednesday = Wednesday;
		thursday = Thursday;
		friday = Friday;
		saturday = Saturday;
		sunday = Sunday;
		hour = Hour;
		minute = Minute;
		stringDay = StringDay;
		ScheName = ScheduleName;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
