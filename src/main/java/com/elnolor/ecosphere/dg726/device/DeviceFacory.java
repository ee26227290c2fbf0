/*
 * Builds the device wrapper for a model code: "130" gives EcoDG726, "159" gives EcoOZMO601, and
 * any other code gives null.
 */
package com.elnolor.ecosphere.dg726.device;

import android.content.Context;

import com.elnolor.ecosphere.xianbot.entity.Device;

public class DeviceFacory {
    public static CommonDevice createDevice(Context context, String code, Device mDeviceInfo) {
        switch (code) {
            case "130":
                return new EcoDG726(context, mDeviceInfo);
            case "159":
                return new EcoOZMO601(context, mDeviceInfo);
            default:
                return null;
        }
    }
}
