/*
 * Holds a mutable position and heading as three public floats that start at zero and are replaced
 * together by setlocation.
 */
package com.elnolor.ecosphere.purifier3;

public class DeebootLocation {

    public float deebootX = 0.0f;
    public float deebootY = 0.0f;
    public float deebootAngle = 0.0f;

    public void setlocation(float deebootX, float deebootY, float deebootAngle) {
        this.deebootX = deebootX;
        this.deebootY = deebootY;
        this.deebootAngle = deebootAngle;
    }
}
