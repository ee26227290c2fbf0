/*
 * Answers whether the device has a connected active network, asking the system's
 * ConnectivityManager through the given Context.
 */
package com.elnolor.ecosphere.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class IfNetworkConnection {

    /** true when some network is connected */
    public static boolean ifNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline instead of failing.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
