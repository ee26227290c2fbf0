/*
 * Serializable record of one cleaning log entry and its detail.
 */
package com.elnolor.lib_iot_client;

import java.io.Serializable;

public class CleanLog implements Serializable {
    public String did;
    public String key;
    public long ts;
    public String id;
    public CleanLogDetail cleanLogDetail;
}
