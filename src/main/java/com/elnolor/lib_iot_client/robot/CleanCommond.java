/*
 * Parameters for one clean command: mids, positions, speed, deep, the action and the clean type.
 */
package com.elnolor.lib_iot_client.robot;

public class CleanCommond {
    public int[] mids;
    public Position[] p;
    public CleanSpeed cleanSpeed;
    public int deep;
    public CleanAction cleanAction;
    public CleanType cleanType;
}
