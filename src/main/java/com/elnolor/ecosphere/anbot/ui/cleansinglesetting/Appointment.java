/*
 * Serializable record of one schedule entry. The constructor fills id, hour, minute, repeatTime,
 * the on/off flag and the name; time, areaName, clearType, mid, isWorkDay and isWeekEnd are public
 * and set directly by callers. repeatTime holds comma-separated day indexes 0 to 6, with 0 for
 * Sunday as AppointmentAdapter reads it, or an empty string for no repeat.
 */
package com.elnolor.ecosphere.anbot.ui.cleansinglesetting;

import java.io.Serializable;

/* .闹钟信息类*/
public class Appointment implements Serializable {

    /**
     * Fixed explicitly so the serialized form does not depend on a computed default id.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    public int hour;
    public int minute;
    public String repeatTime;
    public String ScheName;
    /**
     * Whether the entry is enabled; AppointmentAdapter shows it on the row switch and flips it
     * when the switch is tapped.
     */
    private boolean openAlarm;
    public String time;
    public String areaName;
    public String clearType;
    public String mid;
    public boolean isWorkDay;
    public boolean isWeekEnd;


    public Appointment(int id, int hour, int minute, String repeatTime,
                       boolean openAlarm, String ScheName) {
        super();
        this.id = id;
        this.hour = hour;
        this.minute = minute;
        this.repeatTime = repeatTime;
        this.ScheName = ScheName;
        this.openAlarm = openAlarm;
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
        // isWorkDay and isWeekEnd are left out of the text.
        return "Appointment [id=" + id + ", hour=" + hour + ", minute="
                + minute + ", repeatTime=" + repeatTime + ", ScheName="
                + ScheName + ", openAlarm=" + openAlarm + ", time=" + time
                + ", areaName=" + areaName + ", clearType=" + clearType
                + ", mid=" + mid + "]";
    }
}
