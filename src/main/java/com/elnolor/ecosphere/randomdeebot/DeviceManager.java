/*
 * Keeps one process-wide registry of devices keyed by the id part of a JID, held in static
 * concurrent maps. Registration, lookup and removal all derive the key through getIDFromJID, so
 * they agree on it.
 */
package com.elnolor.ecosphere.randomdeebot;

import android.text.TextUtils;

import com.elnolor.ecosphere.randomdeebot.device.CommonDevice;
import com.elnolor.ecosphere.randomdeebot.helper.DeviceDataChangedListener;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManager {

    private static ConcurrentHashMap<String, CommonDevice> mDevices = new ConcurrentHashMap<String, CommonDevice>();
    private static ConcurrentHashMap<String, List<DeviceDataChangedListener>> mListeners = new ConcurrentHashMap<String, List<DeviceDataChangedListener>>();

    public static void registerDevice(String jid, CommonDevice device) {
        if (device == null) {
            return;
        }

        String did = getIDFromJID(jid);
        if (TextUtils.isEmpty(did) == false) {
            // The first device registered under an id stays; a later call with the same id is
            // ignored until unregisterDevice removes it.
            if (mDevices.containsKey(did) == false) {
                mDevices.put(did, device);
            }
        }
    }

    public static void unregisterDevice(String jid) {
        String did = getIDFromJID(jid);
        if (TextUtils.isEmpty(did) == false) {
            if (mDevices.containsKey(did)) {
                mDevices.remove(did);
            }
        }
    }

    public static CommonDevice getDevice(String jid) {
        return mDevices.get(getIDFromJID(jid));
    }

    /**
     * Empties both the device and listener maps, so devices must be registered again afterwards.
     */
    public static void clear() {
        mDevices.clear();
        mListeners.clear();
    }

    public static String getIDFromJID(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return null;
        }

        return jid.split("@")[0];
    }
}
