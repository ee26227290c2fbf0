/*
 * Serializable holder pairing an UpgradeStatus with a force-flag string and Progress.
 */
package com.elnolor.lib_iot_client.robot;

import java.io.Serializable;

public class UpdateStatus implements Serializable{
    public UpgradeStatus upgradeStatus ;
    public String isforce;
    public Progress progress;
}
