/*
 * Pair of float coordinates; the int constructor widens its arguments to float.
 */
package com.elnolor.lib_iot_client.robot;

public class Area {
    public float x;
    public float y;

    public Area() {
    }

    public Area(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
