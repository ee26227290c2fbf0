/*
 * Turns a robot DeviceErr into a localized warning title or body, read through the application
 * context so no Activity is needed. Both methods compare error codes by getValue() and check them
 * in the same order with the same conditions, so a title and its body come as a pair. Six error
 * kinds map for any device class. BATTERY_LOW maps only when cls equals the DN622 class string.
 * Any other case returns an empty string.
 */
package com.elnolor.ecosphere.dg726;

import android.content.Context;

import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.DeviceErr;

public class DeviceErrUtil {
	/**
	 * 根据错误类型获取提示标题，无对应提示时返回空字符串
	 */
	public static String getErrorTitleString(DeviceErr err,String cls) {
		Context context = GlobalApplication.instance();
		String str = "";
		// err must be non-null, because getValue() is called on it before any comparison.
		if(err.getValue().equals(DeviceErr.HOST_HANG.getValue())){
			str = context.getString(R.string.random_deebot_warn_title_host_hang);
		}else if(err.getValue().equals(DeviceErr.WHEEL_ABNORMAL.getValue())){
			str = context.getString(R.string.dg726_quDongLunYiChang);
		}else if(err.getValue().equals(DeviceErr.DOWN_SENSOR_ABNORMAL.getValue())){
			str = context.getString(R.string.random_deebot_warn_title_down_sensor_abnormal);
		}else if(err.getValue().equals(DeviceErr.ROLL_ABNORMAL.getValue())){
			str = context.getString(R.string.random_deebot_warn_title_roll_abormal);
		}else if(err.getValue().equals(DeviceErr.SIDE_BRUSH_ABNORMAL.getValue())){
			str = context.getString(R.string.random_deebot_warn_title_side_brush_abnormal);
		}else if(err.getValue().equals(DeviceErr.NO_DUST_BOX.getValue())){
			str = context.getString(R.string.random_deebot_warn_title_no_dust_box);
		}else if (err.getValue().equals(DeviceErr.BATTERY_LOW.getValue())&&IOTDeviceType.ECO_DEVICE_DN622.getCls().equals(cls)) {
			str = context.getString(R.string.random_deebot_charge_hint);
		}
		return str;
	}
	
	/**
	 * Body text to go with getErrorTitleString, following the same branches. For DN622 with low
	 * battery it uses a DN622-specific hint rather than the title's generic one.
	 */
	public static String getErrorBobyString(DeviceErr err,String cls) {
		Context context = GlobalApplication.instance();
		String str = "";
		if(err.getValue().equals(DeviceErr.HOST_HANG.getValue())){
			str = context.getString(R.string.random_deebot_warn_host_hang);
		}else if(err.getValue().equals(DeviceErr.WHEEL_ABNORMAL.getValue())){
			str = context.getString(R.string.random_deebot_warn_wheel_abnormal);
		}else if(err.getValue().equals(DeviceErr.DOWN_SENSOR_ABNORMAL.getValue())){
			str = context.getString(R.string.random_deebot_warn_down_sensor_abnormal);
		}else if(err.getValue().equals(DeviceErr.ROLL_ABNORMAL.getValue())){
			str = context.getString(R.string.random_deebot_warn_roll_abnormal);
		}else if(err.getValue().equals(DeviceErr.SIDE_BRUSH_ABNORMAL.getValue())){
			str = context.getString(R.string.random_deebot_warn_side_brush_abnormal);
		}else if(err.getValue().equals(DeviceErr.NO_DUST_BOX.getValue())){
			str = context.getString(R.string.random_deebot_warn_no_dust_box);
		}else if (err.getValue().equals(DeviceErr.BATTERY_LOW.getValue())&&IOTDeviceType.ECO_DEVICE_DN622.getCls().equals(cls)) {
			str = context.getString(R.string.dn622_random_deebot_charge_hint);
		}
			
		return str;
		
	}
	
	
}
