/*
 * Turns a robot DeviceErr into the title and body strings shown for it, resolved through the
 * application context. Both methods match the error by comparing getValue() with known DeviceErr
 * constants in a fixed order. The device class string picks model-specific wording for the DN622.
 * An error with no branch, or a DN622-only case with another class, yields an empty string, so
 * callers get "" rather than null.
 */
package com.elnolor.ecosphere.randomdeebot;

import android.content.Context;

import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.DeviceErr;

/**
 * 
 * 
 * Class storing some error code handle logic.
 * 
 */
public class DeviceErrUtil {


    /**
     * Title lookup. BUMP_ABNORMAL has a different title for DN622, and BATTERY_LOW has a title
     * only for DN622. The class comparison is called on the constant's value, so a null cls simply
     * fails to match. For example, BATTERY_LOW with any class other than DN622's returns "".
     */
    public static String getErrorTitleString(DeviceErr err, String cls) {
        Context context = GlobalApplication.instance();
        String errTitle = "";
        // Matching is by the value string, so any DeviceErr whose value equals a constant's value
        // gets that constant's text.
        if (err.getValue().equals(DeviceErr.HOST_HANG.getValue())) {
            errTitle = context.getString(R.string.random_deebot_warn_title_host_hang);
        } else if (err.getValue().equals(DeviceErr.WHEEL_ABNORMAL.getValue())) {
            errTitle = context.getString(R.string.random_deebot_warn_title_wheel_abnormal);
        } else if (err.getValue().equals(DeviceErr.DOWN_SENSOR_ABNORMAL.getValue())) {
            errTitle = context.getString(R.string.random_deebot_warn_title_down_sensor_abnormal);
        } else if (err.getValue().equals(DeviceErr.ROLL_ABNORMAL.getValue())) {
            errTitle = context.getString(R.string.random_deebot_warn_title_roll_abormal);
        } else if (err.getValue().equals(DeviceErr.SIDE_BRUSH_ABNORMAL.getValue())) {
            errTitle = context.getString(R.string.random_deebot_warn_title_side_brush_abnormal);
        } else if (err.getValue().equals(DeviceErr.NO_DUST_BOX.getValue())) {
            errTitle = context.getString(R.string.random_deebot_warn_title_no_dust_box);
        } else if (err.getValue().equals(DeviceErr.BUMP_ABNORMAL.getValue())) {
            if (IOTDeviceType.ECO_DEVICE_DN622.getCls().equals(cls)) {
                errTitle = context.getString(R.string.dn622_zhangBan_err);
            } else {
                errTitle = context.getString(R.string.random_deebot_warn_title_down_bump_error);
            }
        } else if (err.getValue().equals(DeviceErr.BATTERY_LOW.getValue())) {
             if (IOTDeviceType.ECO_DEVICE_DN622.getCls().equals(cls)) {
                 errTitle = context.getString(R.string.random_deebot_charge_hint);
             }
        }
        return errTitle;
    }

    /**
     * Body lookup, in the same order as getErrorTitleString. Here BUMP_ABNORMAL uses one text for
     * every model, and only BATTERY_LOW depends on the class.
     */
    public static String getErrorBobyString(DeviceErr err, String cls) {
        Context context = GlobalApplication.instance();
        String errBoby = "";

        boolean isDN622 = IOTDeviceType.ECO_DEVICE_DN622.getCls().equals(cls);
        if (err.getValue().equals(DeviceErr.HOST_HANG.getValue())) {
            errBoby = context.getString(R.string.random_deebot_warn_host_hang);
        } else if (err.getValue().equals(DeviceErr.WHEEL_ABNORMAL.getValue())) {
            errBoby = context.getString(R.string.random_deebot_warn_wheel_abnormal);
        } else if (err.getValue().equals(DeviceErr.DOWN_SENSOR_ABNORMAL.getValue())) {
            errBoby = context.getString(R.string.random_deebot_warn_down_sensor_abnormal);
        } else if (err.getValue().equals(DeviceErr.ROLL_ABNORMAL.getValue())) {
            errBoby = context.getString(R.string.random_deebot_warn_roll_abnormal);
        } else if (err.getValue().equals(DeviceErr.SIDE_BRUSH_ABNORMAL.getValue())) {
            errBoby = context.getString(R.string.random_deebot_warn_side_brush_abnormal);
        } else if (err.getValue().equals(DeviceErr.NO_DUST_BOX.getValue())) {
            errBoby = context.getString(R.string.random_deebot_warn_no_dust_box);
        } else if (err.getValue().equals(DeviceErr.BUMP_ABNORMAL.getValue())) {
            errBoby = context.getString(R.string.random_deebot_warn_side_bump_error);
        } else if (err.getValue().equals(DeviceErr.BATTERY_LOW.getValue())) {
             if (IOTDeviceType.ECO_DEVICE_DN622.getCls().equals(cls)) {
                 errBoby = context.getString(R.string.dn622_random_deebot_charge_hint);
             }
        }
        
        return errBoby;
    }

}
