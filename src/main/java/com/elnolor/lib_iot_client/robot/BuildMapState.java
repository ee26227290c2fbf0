/*
 * Pairs a map-building action with a Trigger value.
 */
package com.elnolor.lib_iot_client.robot;

public class BuildMapState {
    public BuildMapAction buildMapAction;
    public Trigger trigger;
}
