/*
 * Builds the CommonDevice subclass for a device class code: "129" gives EcoDN720, "152" gives
 * EcoOZMO600, and any other code gives null; a null code throws in the switch.
 */
package com.elnolor.ecosphere.dn720.device;

import android.content.Context;

import com.elnolor.ecosphere.xianbot.entity.Device;

public class DeviceFacory {

    public static CommonDevice createDevice(Context context,
                                            String deviceClass, Device deviceInfo) {
        switch (deviceClass) {
            case "129":
                return new EcoDN720(context, deviceInfo);
            case "152":
                return new EcoOZMO600(context, deviceInfo);

            default:
                return null;
        }
    }

}
