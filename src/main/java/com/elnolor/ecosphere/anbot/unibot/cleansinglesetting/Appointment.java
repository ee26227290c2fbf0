/*
 * Serializable record of one scheduled cleaning: its time of day, the weekdays it repeats on, a
 * schedule name and whether its alarm is on. Being Serializable lets it, and lists of it, travel
 * between screens as Intent extras.
 */
package com.elnolor.ecosphere.anbot.unibot.cleansinglesetting;

import java.io.Serializable;

public class Appointment implements Serializable {

    /**
     * AppointmentActivity sets this to 60 * hour + minute, so 8:30 gives 510, and matches on it
     * when an edit result returns a removeId.
     */
    private int id;

    public int hour;

    public int minute;

    /**
     * Weekday numbers joined by commas, 0 for Sunday through 6 for Saturday, as SchedAnalysis
     * builds them; Monday and Wednesday give "1,3,", with a trailing comma unless Saturday is set.
     */
    public String repeatTime;

    public String ScheName;// 规划名称

    private boolean openAlarm;

    public Appointment(int id, int hour, int minute, String repeatTime, boolean openAlarm, String ScheName) {
        this.id = id;
        this.hour = hour;
        this.minute = minute;
        this.repeatTime = repeatTime;
        this.openAlarm = openAlarm;
        this.ScheName = ScheName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getRepeatTime() {
        return repeatTime;
    }

    public void setRepeatTime(String repeatTime) {
        this.repeatTime = repeatTime;
    }

    public String getScheName() {
        return ScheName;
    }

    public void setScheName(String scheName) {
        this.ScheName = scheName;
    }

    public boolean isOpenAlarm() {
        return openAlarm;
    }

    public void setOpenAlarm(boolean openAlarm) {
        this.openAlarm = openAlarm;
    }

    @Override
    public String toString() {
        return "Appointment{" +
                "id=" + id +
                ", hour=" + hour +
                ", minute=" + minute +
                ", repeatTime='" + repeatTime + '\'' +
                ", ScheName='" + ScheName + '\'' +
                ", openAlarm=" + openAlarm +
                '}';
    }
}
