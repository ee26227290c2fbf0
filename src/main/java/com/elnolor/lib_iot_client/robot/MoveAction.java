/*
 * Jog-control actions, each paired with a fixed string that getValue returns; case differs between
 * entries, e.g. FORWARD gives "forward" but SPIN_LEFT gives "SpinLeft".
 */
package com.elnolor.lib_iot_client.robot;

/**
 * 点动控制动作
 */
public enum MoveAction {
    /** 前进 */
    FORWARD("forward"),
    /** 后退 */
    BACKWARD("backward"),
    /** 暂停 */
    STOP("stop"),
    /** 制动 */
    BRAKE("brake"),
    /** 向左旋转 */
    SPIN_LEFT("SpinLeft"),
    /** 向右旋转 */
    SPIN_RIGHT("SpinRight"),
    /** 原地掉头 */
    TURN_AROUND("TurnAround");

    private final String name;

    MoveAction(String str){
        name = str;
    }

    public String getValue() {
        return name;
    }
}
