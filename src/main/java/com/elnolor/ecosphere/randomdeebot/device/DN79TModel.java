/*
 * Builds on the DN79S model and declares its own cleaning speed field, with its own getter and
 * setter.
 */
package com.elnolor.ecosphere.randomdeebot.device;

import com.elnolor.lib_iot_client.robot.CleanSpeed;

public class DN79TModel  extends DN79SModel{
    protected CleanSpeed mCleanSpeed ;

    public CleanSpeed getmCleanSpeed() {
        return mCleanSpeed;
    }

    public void setmCleanSpeed(CleanSpeed mCleanSpeed) {
        this.mCleanSpeed = mCleanSpeed;
    }
}
