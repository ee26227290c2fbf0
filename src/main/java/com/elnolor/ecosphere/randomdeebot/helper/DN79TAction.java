/*
 * Maps mode-button taps for a DN79T robot to clean commands. Each perform method chooses START
 * with its mode or STOP for both type and action, takes the clean speed stored on a DN79TModel,
 * and hands the three values plus the listener to the inherited performAction. Missing speeds
 * default to STANDARD for auto and single-room and to STRONG for spot and border.
 * getConsumableStatue fetches one component's lifespan from the robot, files the component under
 * due, timed-out or neither on the device model, and then passes the lifespan to the listener.
 * createState is the only way to obtain an instance.
 */
package com.elnolor.ecosphere.randomdeebot.helper;

import android.content.Context;

import com.elnolor.ecosphere.randomdeebot.device.CommonDevice;
import com.elnolor.ecosphere.randomdeebot.device.DN79TModel;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.CleanAction;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.ComponentLifespan;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

public class DN79TAction extends ActionCommon {

    private static final String TAG = "DN79TAction";

    private DN79TAction(CommonDevice deviceState) {
        super(deviceState);
    }

    public static DN79TAction createState(CommonDevice deviceState) {
        return new DN79TAction(deviceState);
    }

    @Override
    public void performAuto(Context context, boolean isStart, final CommonRespListener listener) {
        CleanAction cleanAction = CleanAction.START;
        CleanType cleanType = CleanType.AUTO;
        final CleanState preCleanState = new CleanState();
        // When isStart is false, both type and action become STOP, so the stop command carries no
        // mode.
        if (isStart) {
            preCleanState.type = CleanType.AUTO;
        } else {
            cleanAction = CleanAction.STOP;
            cleanType = CleanType.STOP;
            preCleanState.type = CleanType.STOP;
        }
        CleanSpeed cleanSpeed = null;
        // The speed is read only from a DN79TModel. Another model type or a null stored speed
        // means STANDARD is used.
        if (mRobot.getmDeviceModule() instanceof DN79TModel) {
            cleanSpeed = ((DN79TModel) mRobot.getmDeviceModule()).getmCleanSpeed();
        }
        if (cleanSpeed == null) {
            cleanSpeed = CleanSpeed.STANDARD;
        }
        preCleanState.speed = cleanSpeed;
        // The speed travels with stop commands as well as start commands.
        performAction(cleanType, cleanSpeed, cleanAction, listener);
    }

    @Override
    public void performSingleRoom(Context context, boolean isStart, CommonRespListener listener) {
        CleanAction cleanAction = CleanAction.START;
        CleanType cleanType = CleanType.SINGLE_ROOM;
        CleanState preCleanState = new CleanState();
        // As in auto, stopping replaces both the clean type and the action with STOP.
        if (isStart) {
            preCleanState.type = CleanType.SINGLE_ROOM;
        } else {
            cleanAction = CleanAction.STOP;
            cleanType = CleanType.STOP;
            preCleanState.type = CleanType.STOP;
        }
        CleanSpeed cleanSpeed = null;
        if (mRobot.getmDeviceModule() instanceof DN79TModel) {
            cleanSpeed = ((DN79TModel) mRobot.getmDeviceModule()).getmCleanSpeed();
        }
        // Without a stored speed, single-room cleaning uses STANDARD.
        if (cleanSpeed == null) {
            cleanSpeed = CleanSpeed.STANDARD;
        }
        performAction(cleanType, cleanSpeed, cleanAction, listener);
    }

    @Override
    public void performSpot(Context context, boolean isStart, CommonRespListener listener) {
        CleanAction cleanAction = CleanAction.START;
        CleanType cleanType = CleanType.SPOT;
        CleanState preCleanState = new CleanState();
        if (isStart) {
            preCleanState.type = CleanType.SPOT;
        } else {
            cleanAction = CleanAction.STOP;
            cleanType = CleanType.STOP;
            preCleanState.type = CleanType.STOP;
        }
        CleanSpeed cleanSpeed = null;
        if (mRobot.getmDeviceModule() instanceof DN79TModel) {
            cleanSpeed = ((DN79TModel) mRobot.getmDeviceModule()).getmCleanSpeed();
        }
        // Spot uses STRONG when no speed can be read from a DN79TModel.
        if (cleanSpeed == null) {
            cleanSpeed = CleanSpeed.STRONG;
        }
        performAction(cleanType, cleanSpeed, cleanAction, listener);
    }

    @Override
    public void performBorder(Context context, boolean isStart, CommonRespListener listener) {
        CleanAction cleanAction = CleanAction.START;
        CleanType cleanType = CleanType.BORDER;
        CleanState preCleanState = new CleanState();
        if (isStart) {
            preCleanState.type = CleanType.BORDER;
        } else {
            cleanAction = CleanAction.STOP;
            cleanType = CleanType.STOP;
            preCleanState.type = CleanType.STOP;
        }
        CleanSpeed cleanSpeed = null;
        if (mRobot.getmDeviceModule() instanceof DN79TModel) {
            cleanSpeed = ((DN79TModel) mRobot.getmDeviceModule()).getmCleanSpeed();
        }
        // Border shares spot's STRONG fallback.
        if (cleanSpeed == null) {
            cleanSpeed = CleanSpeed.STRONG;
        }
        performAction(cleanType, cleanSpeed, cleanAction, listener);
    }

    public void getConsumableStatue(ComponentType cmpType, CommonRespListener listener) {
        LogUtil.i(TAG, "===> getConsumableStatue----->" + cmpType);
        // The lifespan arrives in a callback, so the model's consumable lists are updated only
        // after onResult runs.
        mRobot.getmRobot().GetLifeSpan(cmpType, new EcoRobotResponseListener<ComponentLifespan>() {
            @Override
            public void onResult(ComponentLifespan componentLifespan) {
                // Move the component into the timed-out list, the due list, or neither, by its remaining life
                if (componentLifespan.left <= 0) {
                    mRobot.getmDeviceModule().addConsmable(mRobot.getmDeviceModule().getmConsumableTimeOut(), componentLifespan.type);
                    mRobot.getmDeviceModule().getmConsumableDue().remove(componentLifespan.type);
                } else if (componentLifespan.left <= 5) {
                    mRobot.getmDeviceModule().addConsmable(mRobot.getmDeviceModule().getmConsumableDue(), componentLifespan.type);
                    mRobot.getmDeviceModule().getmConsumableTimeOut().remove(componentLifespan.type);
                } else {
                    // Life above 5 counts as healthy, so the type is removed from both lists.
                    mRobot.getmDeviceModule().getmConsumableTimeOut().remove(componentLifespan.type);
                    mRobot.getmDeviceModule().getmConsumableDue().remove(componentLifespan.type);
                }
                // A null listener is skipped. Failed requests reach the empty onErr, so the
                // listener hears only about successful results.
                if (listener != null)
                    listener.onSuccess(componentLifespan);
            }

            @Override
            public void onErr(int i, String s) {

            }
        });
    }
}
