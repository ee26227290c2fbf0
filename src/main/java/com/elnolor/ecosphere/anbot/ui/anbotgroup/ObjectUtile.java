/*
 * Flattens a RemoteDevicePo into one comma-joined line of name, index, GID, mIndex, type and pid,
 * and splits such a line back into string fields.
 */
package com.elnolor.ecosphere.anbot.ui.anbotgroup;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ObjectUtile {
	/**
	 * 把RemoteDevicePo转换为String
	 */
	public static String ObjectToString(RemoteDevicePo remoteDevicePo){
		// Stays empty if UTF-8 decoding throws, so callers get an empty string instead of an
		// exception.
		String result = "";
		try {
			 result = URLDecoder.decode(remoteDevicePo.getName(), "UTF-8") + "," 
			+ remoteDevicePo.getIndex() + "," + remoteDevicePo.getGID() + "," 
			+ remoteDevicePo.getmIndex() + "," + remoteDevicePo.getType() + ","
			 + remoteDevicePo.getPid() ;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 解析过滤String转为String多个数组
	 */
	public static String[] StringToArray(String stringName){
		// A character class holding only the comma; String.split drops trailing empty fields.
		String delims="[,]";
		return stringName.split(delims);
	}
}
