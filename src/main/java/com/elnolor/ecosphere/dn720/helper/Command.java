package com.elnolor.ecosphere.dn720.helper;

/**
 * 指令
 */
public enum Command {
    //前进后退左右
    LEFT,RIGHT,FORWARD,BACKWARD,START,PAUSE,
    //自动 边界， 指定房间，定点清扫，回充
    AUTO,BORDER,SINGLEROOM,FIXED,CHARGE,
    //档位调整
    STRONG, STANDARD
}
