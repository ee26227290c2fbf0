/*
 * Holds the current work mode, CLEAN or WATER_BOX; null until assigned.
 */
package com.elnolor.ecosphere.dg726.helper;

public class CleanMode {
    public STATUS status = null;

    public enum STATUS {
        /**
         * 清扫
         */
        CLEAN,
        /**
         * 拖地
         */
        WATER_BOX
    }
}
