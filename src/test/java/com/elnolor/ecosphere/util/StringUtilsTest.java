/*
 * Checks two StringUtils helpers. compareVersion must compare dotted versions part by part as
 * numbers. The day-start string from getLastDay must sort correctly against toDate strings by
 * plain string comparison.
 */
package com.elnolor.ecosphere.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void compareVersionComparesPartsAsNumbers() {
        // As numbers 14 beats 9, although as text "0.0.14" sorts before "0.0.9"; a missing part
        // counts as zero, so "1.2" equals "1.2.0".
        assertEquals(1, StringUtils.compareVersion("0.0.14", "0.0.9"));
        assertEquals(-1, StringUtils.compareVersion("0.0.9", "0.0.14"));
        assertEquals(0, StringUtils.compareVersion("1.2", "1.2.0"));
        assertEquals(1, StringUtils.compareVersion("1.2.0.1", "1.2"));
        assertEquals(-1, StringUtils.compareVersion("", "0.0.1"));
        assertEquals(1, StringUtils.compareVersion("0.0.1", null));
    }

    @Test
    public void logsOfAnEarlierDaySortBeforeTheDayStart() {
        Calendar c = Calendar.getInstance();
        c.set(2018, Calendar.MAY, 2, 0, 0, 0);
        String dayStart = StringUtils.getLastDay(c.getTime());
        String sameDay = StringUtils.toDate(c.getTime());
        // Stepping back one second from midnight lands on the previous day at 23:59:59, which must
        // compare below the day-start string.
        c.add(Calendar.SECOND, -1);
        String dayBefore = StringUtils.toDate(c.getTime());
        assertEquals("2018-05-01 23:59:59", dayBefore);
        assertTrue(dayBefore.compareTo(dayStart) < 0);
        assertTrue(sameDay.compareTo(dayStart) >= 0);
    }
}
