/*
 * One purification log entry: did, id, ts, key and its PurifyLogDetail.
 */
package com.elnolor.lib_iot_client;

public class PurifyLog {

    public String did;
    public String id;
    public long   ts;
    public String key;

    public PurifyLogDetail purifyLogDetail;

}
