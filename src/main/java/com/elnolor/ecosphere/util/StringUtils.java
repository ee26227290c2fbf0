package com.elnolor.ecosphere.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Compares dotted versions part by part as numbers ("0.0.14" is newer than "0.0.9"); a
     * missing part counts as 0. Returns 1 when version1 is newer, -1 when older, else 0. An empty
     * version is the oldest.
     */
    public static int compareVersion(String version1, String version2) {
        if (isEmpty(version1) || isEmpty(version2)) {
            return isEmpty(version1) == isEmpty(version2) ? 0 : (isEmpty(version1) ? -1 : 1);
        }
        String[] a = version1.trim().split("\\.");
        String[] b = version2.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? toNumber(a[i]) : 0;
            long y = i < b.length ? toNumber(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long toNumber(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        return digits.length() == 0 ? 0 : Long.parseLong(digits);
    }

    /** the time in the format of the operation logs, e.g. "2018-05-01 08:30:00" */
    public static String toDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    /** the start of the given day in the toDate format: log dates below it are from an earlier day */
    public static String getLastDay(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date) + " 00:00:00";
    }
}
