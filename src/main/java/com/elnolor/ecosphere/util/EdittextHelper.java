package com.elnolor.ecosphere.util;

public class EdittextHelper {

    /** the nickname without the characters a name may not hold: keeps letters, digits, space, - and _ */
    public static String stringFilter(String str) {
        return str.replaceAll("[^\\p{L}\\p{N} _-]", "");
    }
}
