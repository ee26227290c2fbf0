/*
 * Callback for a purification-log request: the entry list, or an error code and message.
 */
package com.elnolor.lib_iot_client;

import java.util.ArrayList;

public interface PurifyLogsListener {
    public void onResponse(ArrayList<PurifyLog> alCleanLogs);
    public void onErr(int errNO, String errStr);
}
