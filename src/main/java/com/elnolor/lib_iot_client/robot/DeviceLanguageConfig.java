/*
 * Pairs a Language with a flag marking whether it is active.
 */
package com.elnolor.lib_iot_client.robot;

public class DeviceLanguageConfig {
    public boolean active;
    public Language language;
}
