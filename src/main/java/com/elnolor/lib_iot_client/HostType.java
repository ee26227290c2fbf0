/*
 * Enumeration of host types, holding the single constant PORTAL.
 */
package com.elnolor.lib_iot_client;

public enum HostType {
    PORTAL
}
