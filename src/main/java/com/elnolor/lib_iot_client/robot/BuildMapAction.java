/*
 * String codes for map-building actions. PREPARING's "pp" and PAUSE's "p" are told apart because
 * getEnum compares whole strings, and any unmatched code gives null.
 */
package com.elnolor.lib_iot_client.robot;

public enum BuildMapAction {
    PREPARING("pp"), START("s"), PAUSE("p"), RESUME("r"), STOP("h");
    private final String VALUE;

    private BuildMapAction(String VALUE) {
        this.VALUE = VALUE;
    }

    public String getValue() {
        return VALUE;
    }

    public static BuildMapAction getEnum(String value) {
        for (BuildMapAction e : values()) {
            if (e.getValue().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
