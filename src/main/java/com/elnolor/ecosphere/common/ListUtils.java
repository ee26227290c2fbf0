/*
 * List helpers: a null-safe emptiness check, and a filter that keeps the elements whose named
 * field, read by reflection, equals a given value.
 */
package com.elnolor.ecosphere.common;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * The elements of list whose field fieldName (read by reflection, private fields too) equals
     * value. An element without that field is left out.
     */
    public static <T> List<T> getPointList(String fieldName, Object value, List<T> list) {
        List<T> result = new ArrayList<T>();
        if (list == null) {
            return result;
        }
        for (T one : list) {
            if (one == null) {
                continue;
            }
            Class<?> c = one.getClass();
            // getDeclaredField only sees fields declared in that exact class, so the search climbs
            // the superclasses to find an inherited field. When it reaches Object without a match,
            // c becomes null and the element is left out.
            while (c != null) {
                try {
                    Field field = c.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    Object v = field.get(one);
                    // A null value matches only a null field. Otherwise equals decides, so an
                    // Integer 5 does not match a Long 5 field.
                    if (value == null ? v == null : value.equals(v)) {
                        result.add(one);
                    }
                    break;
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                } catch (IllegalAccessException e) {
                    // A field that cannot be read ends the search for this element, and the
                    // element is left out.
                    break;
                }
            }
        }
        return result;
    }
}
