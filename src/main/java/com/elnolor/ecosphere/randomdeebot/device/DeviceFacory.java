/*
 * Maps a robot class code string to the device wrapper class that drives it, and builds that
 * wrapper from the context and the device record.
 */
package com.elnolor.ecosphere.randomdeebot.device;

import android.content.Context;

import com.elnolor.ecosphere.xianbot.entity.Device;

public class DeviceFacory {

    /**
     * Returns null for any code that is not listed, so callers must check the result, and a null
     * robotClass makes the string switch throw a NullPointerException. Each listed code builds
     * exactly one wrapper; for example, "155" yields an EcoDN79S.
     */
    public static CommonDevice createDevice(Context context, String robotClass, Device deviceInfo) {
        CommonDevice device = null;
        switch (robotClass) {
            case "123":
                device = new EcoSlim(context, deviceInfo);
                break;
            case "125":
                device = new EcoDM80Pro(context, deviceInfo);
                break;
            case "140":
                device = new EcoSlimNeo(context, deviceInfo);
                break;
            case "141":
                device = new EcoDM81Pro(context, deviceInfo);
                break;
            case "126":
                device = new EcoDN622(context, deviceInfo);
                break;
            case "155":
                device = new EcoDN79S(context, deviceInfo);
                break;
                case "165":
                device = new EcoDN79T(context, deviceInfo);
                break;
            case "142":
                device = new EcoMini2(context, deviceInfo);
                break;
        }
        return device;
    }

}
