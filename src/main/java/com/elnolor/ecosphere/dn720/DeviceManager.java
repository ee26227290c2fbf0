/*
 * Process-wide static registry of CommonDevice objects keyed by device ID, the part of a JID
 * before '@'. Register, lookup and unregister all normalise through getIDFromJID, and clear
 * empties both maps.
 */
package com.elnolor.ecosphere.dn720;

import android.text.TextUtils;

import com.elnolor.ecosphere.dn720.device.CommonDevice;
import com.elnolor.ecosphere.dn720.helper.DeviceDataChangedListener;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManager {

    private static ConcurrentHashMap<String, CommonDevice> mDevices                       = new ConcurrentHashMap<>();

    private static ConcurrentHashMap<String, List<DeviceDataChangedListener>> mListeners = new ConcurrentHashMap<>();


    public static void registerDevice(String jid, CommonDevice device) {
        if (device == null) return;

        String deviceId = getIDFromJID(jid);
        if (TextUtils.isEmpty(deviceId)) return;

        // First registration wins: a second device for the same ID is ignored, not replaced.
        if (!mDevices.containsKey(deviceId))
            mDevices.put(deviceId, device);
    }

    public static void unregisterDevice(String jid) {
        String deviceId = getIDFromJID(jid);
        if (TextUtils.isEmpty(deviceId)) return;

        if (mDevices.containsKey(deviceId))
            mDevices.remove(deviceId);
    }

    public static CommonDevice getDevice(String jid) {
        String deviceId = getIDFromJID(jid);
        // A null or empty jid gives a null ID, and ConcurrentHashMap.get(null) throws
        // NullPointerException, so pass a non-empty jid.
        return mDevices.get(deviceId);
    }

    public static void clear() {
        mDevices.clear();
        mListeners.clear();
    }

    public static String getIDFromJID(String jid) {
        if (!TextUtils.isEmpty(jid)) {
            String[] strs = jid.split("@");
            // E.g. "abc@host/res" gives "abc"; a jid without '@' is returned whole.
            return strs[0];
        } else {
            return null;
        }
    }
}
