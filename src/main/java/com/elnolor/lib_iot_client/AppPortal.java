/*
 * Names two app portal choices as plain enum constants.
 */
package com.elnolor.lib_iot_client;

public enum AppPortal {
    ECOSPHERE,
    ECO_GLOBAL,
}
