/*
 * Holds one of two modes, CLEAN or WATER_BOX, in status, which is null until it is assigned.
 */
package com.elnolor.ecosphere.dn720.helper;

public class CleanMode {
    public STATUS status = null;

    public enum STATUS {
        CLEAN, WATER_BOX
    }
}
