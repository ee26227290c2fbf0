/*
 * Commands a robot control screen can issue. Clean modes, charging, start, pause and speed changes
 * take a flag and report through a CommonRespListener, while the four moves and stop take only a
 * Context and give no reply. ActionCommon implements it and sends start and pause through its auto
 * mode.
 */
package com.elnolor.ecosphere.dn720.helper;

import android.content.Context;

public interface ActionStateInterface {
    //自动
    void performAuto(Context context, boolean isGoin, CommonRespListener listener);
    //边界
    void performBorder(Context context, boolean isGoin, CommonRespListener listener);
    //指定房间
    void performSingleRoom(Context context, boolean isGoin, CommonRespListener listener);
    //定点吸
    void performSpot(Context context, boolean isGoin, CommonRespListener listener);
    //回充
    void performGoCharge(Context context, boolean isGoin, CommonRespListener listener);
    //开始，该指令已合并到自动里了
    void performStart(Context context, boolean isGoin, CommonRespListener listener);
    //暂停，该指令以合并到自动里了
    void performPause(Context context, boolean isGoin, CommonRespListener listener);
    //左
    void moveLeft(Context context);
    //右
    void moveRight(Context context);
    //前进
    void moveForward(Context context);
    //后退
    void moveBackward(Context context);
    //停止动作指令
    void moveStop(Context context);
    //清洁强度-搞强度
    void performCleanSpeed(Context context, boolean isStrong, CommonRespListener listener);
}
