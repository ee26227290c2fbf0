/*
 * Callback pair that reports a list of cleaning logs on success, or an error code with a message.
 */
package com.elnolor.lib_iot_client;

import java.util.ArrayList;

public interface CleanedLogsListener {
    void onResponse(ArrayList<CleanLog> cleanLogs);

    void onErr(int errCode, String message);
}
