/*
 * One clean history entry as CleanDataUtil fills it: timestamp, area, last, id, image url and
 * type.
 */
package com.elnolor.lib_iot_client.robot;

public class CleanLog {
    public long ts;
    public int area;
    public long last;
    public String id;
    public String imageUrl;
    public CleanType cleanType;
}
