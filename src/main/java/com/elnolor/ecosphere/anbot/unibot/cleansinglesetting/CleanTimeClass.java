/*
 * Serializable value holder for one cleaning schedule entry: an on flag, one int per weekday, an
 * hour and minute, a day label, a name and an index, with setDate filling the time fields in one
 * call.
 */
package com.elnolor.ecosphere.anbot.unibot.cleansinglesetting;

import java.io.Serializable;

public class CleanTimeClass implements Serializable {
    public boolean isSchduleOn;
    public int monday;
    public int tuesday;
    public int wednesday;
    public int thursday;
    public int friday;
    public int saturday;
    public int sunday;
    public int hour;
    public int minute;
    public String stringDay;
    public String ScheName;
    public int deleteWitch;
    private int index;

    public CleanTimeClass() {
        this.isSchduleOn = false;
    }

    /**
     * Copies the day, time and name fields only; isSchduleOn, deleteWitch and index keep their
     * values and must be set separately.
     */
    public void setDate(int mon, int tues, int wed, int thur, int fri,
                        int sat, int sun, int mHour, int mMinute, String dayString,
                        String name) {
        monday = mon;
        this.tuesday = tues;
        this.wednesday = wed;
        this.thursday = thur;
        this.friday = fri;
        this.saturday = sat;
        this.sunday = sun;
        this.hour = mHour;
        this.minute = mMinute;
        this.stringDay = dayString;
        this.ScheName = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
