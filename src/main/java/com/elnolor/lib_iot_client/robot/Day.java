/*
 * Names the days in Sunday-first order and converts a day list to and from a seven-character 0/1
 * mask.
 */
package com.elnolor.lib_iot_client.robot;

import android.text.TextUtils;

import java.util.ArrayList;

public enum Day {


    SUNDAY,
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY;

    /**
     * For example, [MONDAY, FRIDAY] gives "0100010". Null or empty input gives "0000000", and
     * duplicate days change nothing.
     */
    public static String getWeekStr(ArrayList<Day> weeks) {
        String weekStr = "";
        if (weeks != null && weeks.size() != 0) {
            for (Day d : Day.values()) {
                if (weeks.contains(d)) {
                    weekStr += "1";
                } else {
                    weekStr += "0";
                }
            }
        } else {
            weekStr = "0000000";
        }
        return weekStr;
    }

    /**
     * Only the first seven characters count, and any character other than "1" means off. Null or
     * empty input gives an empty list.
     */
    public static ArrayList<Day> parseWeeks(String weekStr) {
        ArrayList<Day> days = new ArrayList<>();
        if (!TextUtils.isEmpty(weekStr)) {
            for (int i = 0; i < weekStr.length(); i++) {
                if (i < 7) {
                    if ("1".equals(weekStr.substring(i, i + 1))) {
                        days.add(Day.values()[i]);
                    }
                }
            }
        }
        return days;
    }
}
