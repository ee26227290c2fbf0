/*
 * Declares the robot control operations a device handler offers: clean modes started or stopped by
 * a boolean, start and pause, return to charge, manual spin and drive moves, and suction choice.
 * Operations taking a CommonRespListener report waiting, success or failure through it. The move
 * operations take only a Context and return nothing.
 */
package com.elnolor.ecosphere.dg726.helper;

import android.content.Context;

public interface ActionStateInterface {
    /**
     * 自动清扫
     */
    void performAuto(Context context, boolean start, CommonRespListener listener);

    /**
     * 沿边清扫
     */
    void performBorder(Context context, boolean start, CommonRespListener listener);

    /**
     * 定点清扫
     */
    void performSpot(Context context, boolean start, CommonRespListener listener);

    /**
     * 暂停
     */
    void performPause(Context context, boolean start, CommonRespListener listener);

    /**
     * 单屋清扫
     */
    void performSingleRoom(Context context, boolean start, CommonRespListener listener);

    /**
     * 开始
     */
    void performStart(Context context, boolean start, CommonRespListener listener);

    /**
     * 回充
     */
    void performGoCharge(Context context, boolean start, CommonRespListener listener);

    /**
     * 左转
     */
    void moveLeft(Context context);

    /**
     * 右转
     */
    void moveRight(Context context);

    /**
     * 前进
     */
    void moveForward(Context context);

    /**
     * 后退
     */
    void moveBackward(Context context);

    /**
     * 停止
     */
    void moveStop(Context context);

    /**
     * 吸力
     */
    void performCleanSpeed(Context context, boolean start, CommonRespListener listener);
}
