/*
 * Data holder for a named map with integer fields and Position points.
 */
package com.elnolor.lib_iot_client.robot;

import java.util.List;

public class MapDetails {
    public String name;
    public int mid;
    public int p;
    public List<Position> pointSet;
}
