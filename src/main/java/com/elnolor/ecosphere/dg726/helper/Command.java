package com.elnolor.ecosphere.dg726.helper;

/**
 * Device classes pick from these for their bottom button lists, in display order.
 */
public enum Command {
    //左转
    LEFT,
    //右转
    RIGHT,
    //前进
    FORWARD,
    //后退
    BACKWARD,
    //开始
    START,
    //暂停
    PAUSE,
    //自动清扫
    AUTO,
    //沿边清扫
    BORDER,
    //单屋清扫
    SINGLEROOM,
    //定点清扫
    FIXED,
    //回充
    CHARGE,
    //强
    STRONG,
    //普通
    STANDARD,
    //小水量
    XIAOSHUILIANG,
    //中水量
    ZHONGSHUILIANG,
    //大水量
    DASHUILIANG
}
