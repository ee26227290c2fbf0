/*
 * Checks ListUtils.getPointList, which keeps the list elements whose named field holds a given
 * value. It uses clean schedules switched on or off, and the result keeps the input order.
 */
package com.elnolor.ecosphere.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnolor.ecosphere.manager.device.CleanScheduleInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ListUtilsTest {

    private static CleanScheduleInfo schedule(String name, boolean on) {
        CleanScheduleInfo s = new CleanScheduleInfo();
        s.setSchduleName(name);
        s.setOn(on);
        return s;
    }

    /** how the controller finds the schedules that are on: by the field isOn */
    @Test
    public void getPointListKeepsTheElementsWhoseFieldHasTheValue() {
        List<CleanScheduleInfo> all = Arrays.asList(schedule("a", true), schedule("b", false), schedule("c", true));
        // With a, b and c set on, off and on, the filter keeps a and c in that order.
        List<CleanScheduleInfo> on = ListUtils.getPointList("isOn", true, all);
        assertEquals(2, on.size());
        assertEquals("a", on.get(0).getSchduleName());
        assertEquals("c", on.get(1).getSchduleName());
        // When no element matches, the result is empty.
        assertTrue(ListUtils.isEmpty(ListUtils.getPointList("isOn", true, Arrays.asList(schedule("d", false)))));
        // An unknown field name also gives an empty result instead of an exception.
        assertTrue(ListUtils.isEmpty(ListUtils.getPointList("noSuchField", true, all)));
    }
}
