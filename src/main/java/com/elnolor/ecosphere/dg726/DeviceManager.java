/*
 * Keeps a process-wide registry of devices in static concurrent maps, keyed by the part of a JID
 * before '@'. The register, unregister and lookup methods all normalise the JID through
 * getIDFromJID first. clear empties both the device map and the listener map.
 */
package com.elnolor.ecosphere.dg726;

import android.text.TextUtils;

import com.elnolor.ecosphere.dg726.device.CommonDevice;
import com.elnolor.ecosphere.dg726.helper.DeviceDataChangedListener;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManager {
	
	private static ConcurrentHashMap<String, CommonDevice> mDevices = new ConcurrentHashMap<String, CommonDevice>();
	private static ConcurrentHashMap<String, List<DeviceDataChangedListener>> mListeners = new ConcurrentHashMap<String, List<DeviceDataChangedListener>>();
	
	/**
	 * 注册设备
	 * @param jid  内部使用getIDFromJID()获取id
	 * @param device
	 */
	public static void registerDevice(String jid, CommonDevice device) {
		if (device == null) {
			return;
		}
		String id = getIDFromJID(jid);
		if (TextUtils.isEmpty(id)) {
			return;
		}
		// The first registration wins: after "abc@host/a", a later "abc@host/b" maps to the same
		// id "abc" and is ignored until it is unregistered.
		if (!mDevices.containsKey(id)) {
			mDevices.put(id, device);
		}
	}
	/**
	 * 反注册设备
	 * @param jid
	 */
	public static void unregisterDevice(String jid) {
		String id = getIDFromJID(jid);
		if (TextUtils.isEmpty(id)) {
			return;
		}
		if (mDevices.containsKey(id)) {
			mDevices.remove(id);
		}
		
	}
	/**
	 * 获取注册的设备
	 * @param jid
	 * @return
	 */
	public static CommonDevice getDevice(String jid) {
		// jid must be non-empty here. Otherwise getIDFromJID returns null, and
		// ConcurrentHashMap.get throws NullPointerException on a null key.
		return mDevices.get(DeviceManager.getIDFromJID(jid));
	}
	/**
	 * 清空注册数据
	 */
	public static void clear() {
		mDevices.clear();
		mListeners.clear();
	}
	
	/**
	 * 通过jid获取id
	 * @param jid
	 * @return
	 */
	public static String getIDFromJID(String jid) {
		if (!TextUtils.isEmpty(jid)) {
			// Keeps the text before the first '@', so "abc@host/res" gives "abc". A jid starting
			// with '@' gives "", which register and unregister ignore.
			return jid.split("@")[0];
		}
		return null;
	}
}
