package com.elnolor.lib_iot_client.robot;

import java.io.Serializable;

/**
 * A point in robot map units, with the robot's heading in degrees.
 */
public class Position implements Serializable {
    public float x;
    public float y;
    public int angle;

    public Position() {
    }

    public Position(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
