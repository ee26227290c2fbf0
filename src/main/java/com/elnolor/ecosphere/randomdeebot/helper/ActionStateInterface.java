/*
 * Command set for a robot controller. The mode, charge, start, pause and speed commands report
 * through a CommonRespListener, while the move commands take only a context and return nothing.
 * ActionCommon implements it and updates the device module's cached state as it goes.
 */
package com.elnolor.ecosphere.randomdeebot.helper;

import android.content.Context;

public interface ActionStateInterface {
    void performAuto(Context context, boolean isOpen, CommonRespListener listener);

    void performBorder(Context context, boolean isOpen, CommonRespListener listener);

    void performSingleRoom(Context context, boolean isOpen, CommonRespListener listener);

    void performSpot(Context context, boolean isOpen, CommonRespListener listener);

    void performGoCharge(Context context, boolean isOpen,  final CommonRespListener listener);

    void performStart(Context context, boolean isOpen,  final CommonRespListener listener);

    void performPause(Context context, boolean isOpen,  final CommonRespListener listener);

    void performCleanSpeed(Context context, boolean isStrong, final CommonRespListener listener);

    void moveLeft(Context context);

    void moveRight(Context context);

    void moveForward(Context context);

    void moveBackward(Context context);

    void moveStop(Context context);

}
