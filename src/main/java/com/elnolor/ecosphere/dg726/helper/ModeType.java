/*
 * Cleaning and charging modes, passed to CommonRespListener.onWaiting.
 */
package com.elnolor.ecosphere.dg726.helper;

/**
 * 清扫模式类型
 */

public enum ModeType {
    AUTO, SPOT, BORDER, CHARGE, SINGLEROOM;

}
