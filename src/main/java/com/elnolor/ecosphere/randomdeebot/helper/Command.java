package com.elnolor.ecosphere.randomdeebot.helper;

/**
 * Commands a control screen can issue; STRONG and STANDARD name cleaning speeds.
 */
public enum Command {
    LEFT,
    RIGHT,
    FORWARD,
    BACKWARD,
    START,
    PAUSE,
    AUTO, //全局扫地
    BORDER, //沿边
    SINGLEROOM, //单间清扫
    FIXED, //定点清扫
    CHARGE,//回充
    STRONG,
    STANDARD
}
