/*
 * Formats timestamps and names the default time zone's current offset, both with the US locale so
 * digits stay ASCII.
 */
package com.elnolor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期时间工具
 */
public class ToolDateTime {

    /**
     * 按pattern格式化毫秒时间, e.g. "yyyyMMddHHmmss"
     */
    public static String formatDateTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * 当前时区, e.g. "GMT+08:00"
     */
    public static String getTimeZone() {
        // The offset includes daylight saving at this moment; e.g. -210 minutes gives sign '-', 03
        // hours and 30 minutes, so GMT-03:30.
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "GMT%c%02d:%02d", offsetMinutes < 0 ? '-' : '+',
                Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60);
    }
}
