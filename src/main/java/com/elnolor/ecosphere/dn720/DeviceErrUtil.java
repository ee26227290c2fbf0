/*
 * Turns a robot DeviceErr into localized warning text for display: getErrorTitleString gives the
 * heading and getErrorBobyString the message, using parallel if-else chains over the same error
 * kinds. Both read strings through the application-wide Context from GlobalApplication, so no
 * Activity is needed. Matching compares getValue() results with equals, so any DeviceErr carrying
 * the same value matches. An error kind outside the chain yields an empty string. BATTERY_LOW
 * yields text only when type equals the DN622 class, so callers should treat an empty result as
 * nothing to show.
 */
package com.elnolor.ecosphere.dn720;

import android.content.Context;

import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.DeviceErr;

public class DeviceErrUtil {

    /**
     * error must be non-null with a non-null value, since getValue().equals is called on it before
     * any branch is chosen.
     */
    public static String getErrorTitleString(DeviceErr error, String type) {
        Context context = GlobalApplication.instance();
        String result = "";
        if (error.getValue().equals(DeviceErr.HOST_HANG.getValue())) {
            result = context.getString(R.string.random_deebot_warn_title_host_hang);
        } else if (error.getValue().equals(DeviceErr.WHEEL_ABNORMAL.getValue())) {
            result = context.getString(R.string.random_deebot_warn_title_wheel_abnormal);
        } else if (error.getValue().equals(DeviceErr.DOWN_SENSOR_ABNORMAL.getValue())) {
            result = context.getString(R.string.random_deebot_warn_title_down_sensor_abnormal);
        } else if (error.getValue().equals(DeviceErr.ROLL_ABNORMAL.getValue())) {
            result = context.getString(R.string.random_deebot_warn_title_roll_abormal);
        } else if (error.getValue().equals(DeviceErr.SIDE_BRUSH_ABNORMAL.getValue())) {
            result = context.getString(R.string.random_deebot_warn_title_side_brush_abnormal);
        } else if (error.getValue().equals(DeviceErr.NO_DUST_BOX.getValue())) {
            result = context.getString(R.string.random_deebot_warn_title_no_dust_box);
        } else if (error.getValue().equals(DeviceErr.BATTERY_LOW.getValue())) {
            // For any other type BATTERY_LOW keeps the empty result, e.g. the DN720 class gives
            // "".
            if (IOTDeviceType.ECO_DEVICE_DN622.getCls().equals(type)) {
                result = context.getString(R.string.random_deebot_charge_hint);
            }
        }
        return result;
    }

    public static String getErrorBobyString(DeviceErr error, String type) {
        Context context = GlobalApplication.instance();
        String result = "";
        if (error.getValue().equals(DeviceErr.HOST_HANG.getValue())) {
            result = context.getString(R.string.random_deebot_warn_host_hang);
        } else if (error.getValue().equals(DeviceErr.WHEEL_ABNORMAL.getValue())) {
            result = context.getString(R.string.random_deebot_warn_wheel_abnormal);
        } else if (error.getValue().equals(DeviceErr.DOWN_SENSOR_ABNORMAL.getValue())) {
            result = context.getString(R.string.random_deebot_warn_down_sensor_abnormal);
        } else if (error.getValue().equals(DeviceErr.ROLL_ABNORMAL.getValue())) {
            result = context.getString(R.string.random_deebot_warn_roll_abnormal);
        } else if (error.getValue().equals(DeviceErr.SIDE_BRUSH_ABNORMAL.getValue())) {
            result = context.getString(R.string.random_deebot_warn_side_brush_abnormal);
        } else if (error.getValue().equals(DeviceErr.NO_DUST_BOX.getValue())) {
            result = context.getString(R.string.random_deebot_warn_no_dust_box);
        } else if (error.getValue().equals(DeviceErr.BATTERY_LOW.getValue())) {
            // Same DN622 gate as the title, but the body uses the DN622-specific charge hint
            // string.
            if (IOTDeviceType.ECO_DEVICE_DN622.getCls().equals(type)) {
                result = context.getString(R.string.dn622_random_deebot_charge_hint);
            }
        }
        return result;
    }


}
