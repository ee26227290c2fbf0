/*
 * Cleaning modes and go-to-charge, reported while a command waits.
 */
package com.elnolor.ecosphere.dn720.helper;

public enum ModeType {
    AUTO,
    SPOT,
    BORDER,
    CHARGE,     //前往充电
    SINGLEROOM
    ;
}
