package com.elnolor.lib_iot_client;

/**
 * The device list's "company": ng (MQ cloud), living (Aliyun), legacy (XMPP).
 */
public enum Vendor {
    ng, living, legacy;

    /**
     * The constant with this name, or null for an unknown one.
     */
    public static Vendor getEnum(String value) {
        for (Vendor e : values()) {
            if (e.name().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
