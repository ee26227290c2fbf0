/*
 * Extends EcoRobotListener with four more robot events. DR930Manager relays update result, sleep
 * status and map set, but not clean finished.
 */
package com.elnolor.ecosphere.debot930.manager;

import com.elnolor.lib_iot_client.robot.CleanInfo;
import com.elnolor.lib_iot_client.robot.EcoRobotListener;
import com.elnolor.lib_iot_client.robot.MapSet;

public interface RobotIOTListener extends EcoRobotListener{
    public void onCleanFinished(CleanInfo cleanInfo);
    public void onUpdateResult(int resultCode);
    public void onSleepStatus(String  isSleep);
    public void onMapSet(MapSet mapSet);
}
