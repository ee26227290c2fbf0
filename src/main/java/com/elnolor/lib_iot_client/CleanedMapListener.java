/*
 * Callback pair that delivers one CleanedMap on success, or an error code with a message.
 */
package com.elnolor.lib_iot_client;

public interface CleanedMapListener {
    void onResponse(CleanedMap cleanedMap);

    void onErr(int errCode, String message);
}
