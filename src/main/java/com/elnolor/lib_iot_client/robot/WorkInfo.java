/*
 * Wrapper for a single WorkState field, which stays null until it is assigned.
 */
package com.elnolor.lib_iot_client.robot;

public class WorkInfo {
    public WorkState workState ;

}
