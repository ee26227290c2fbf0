/*
 * Turns mode-button taps for a DN79S robot into clean commands. Each perform method picks a clean
 * type and action (the mode with START, or STOP for both), reads the speed stored on a DN79SModel,
 * and passes all three to the inherited performAction together with the caller's listener. When no
 * stored speed is available, auto and single-room default to STANDARD and spot and border default
 * to STRONG. getConsumableStatue asks the robot for one component's lifespan, moves that component
 * between the model's due and timed-out lists, and then reports the lifespan to the listener.
 * Instances are created only through createState because the constructor is private.
 */
package com.elnolor.ecosphere.randomdeebot.helper;

import android.content.Context;

import com.elnolor.ecosphere.randomdeebot.device.CommonDevice;
import com.elnolor.ecosphere.randomdeebot.device.DN79SModel;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.CleanAction;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.ComponentLifespan;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

public class DN79SAction extends ActionCommon {

    private static final String TAG = "DN79SAction";

    private DN79SAction(CommonDevice deviceState) {
        super(deviceState);
    }

    public static DN79SAction createState(CommonDevice deviceState) {
        return new DN79SAction(deviceState);
    }

    @Override
    public void performAuto(Context context, boolean isStart, final CommonRespListener listener) {
        CleanAction cleanAction = CleanAction.START;
        CleanType cleanType = CleanType.AUTO;
        final CleanState preCleanState = new CleanState();
        // A stop request sends STOP as both type and action, so performAction is not told which
        // mode is being stopped.
        if (isStart) {
            preCleanState.type = CleanType.AUTO;
        } else {
            cleanAction = CleanAction.STOP;
            cleanType = CleanType.STOP;
            preCleanState.type = CleanType.STOP;
        }
        CleanSpeed cleanSpeed = null;
        // The stored speed is used only when the device model is a DN79SModel; any other model, or
        // a null speed, falls back to STANDARD.
        if (mRobot.getmDeviceModule() instanceof DN79SModel) {
            cleanSpeed = ((DN79SModel) mRobot.getmDeviceModule()).getmCleanSpeed();
        }
        if (cleanSpeed == null) {
            cleanSpeed = CleanSpeed.STANDARD;
        }
        preCleanState.speed = cleanSpeed;
        // Stops also carry a speed: the stored one if present, otherwise the default.
        performAction(cleanType, cleanSpeed, cleanAction, listener);
    }

    @Override
    public void performSingleRoom(Context context, boolean isStart, CommonRespListener listener) {
        CleanAction cleanAction = CleanAction.START;
        CleanType cleanType = CleanType.SINGLE_ROOM;
        CleanState preCleanState = new CleanState();
        // The start/stop split matches auto: when isStart is false, STOP replaces both the type
        // and the action.
        if (isStart) {
            preCleanState.type = CleanType.SINGLE_ROOM;
        } else {
            cleanAction = CleanAction.STOP;
            cleanType = CleanType.STOP;
            preCleanState.type = CleanType.STOP;
        }
        CleanSpeed cleanSpeed = null;
        if (mRobot.getmDeviceModule() instanceof DN79SModel) {
            cleanSpeed = ((DN79SModel) mRobot.getmDeviceModule()).getmCleanSpeed();
        }
        // Single-room cleaning shares auto's STANDARD default when no speed is stored.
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
        if (mRobot.getmDeviceModule() instanceof DN79SModel) {
            cleanSpeed = ((DN79SModel) mRobot.getmDeviceModule()).getmCleanSpeed();
        }
        // Spot defaults to STRONG rather than STANDARD when the model is not a DN79SModel or holds
        // no speed.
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
        if (mRobot.getmDeviceModule() instanceof DN79SModel) {
            cleanSpeed = ((DN79SModel) mRobot.getmDeviceModule()).getmCleanSpeed();
        }
        // Border falls back to STRONG, the same as spot.
        if (cleanSpeed == null) {
            cleanSpeed = CleanSpeed.STRONG;
        }
        performAction(cleanType, cleanSpeed, cleanAction, listener);
    }

    public void getConsumableStatue(ComponentType cmpType, CommonRespListener listener) {
        LogUtil.i(TAG, "===> getConsumableStatue----->" + cmpType);
        // The request is asynchronous, so the model's lists change only once onResult runs, not
        // when this method returns.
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
                    // Above 5 the component needs no attention and is dropped from both lists.
                    mRobot.getmDeviceModule().getmConsumableTimeOut().remove(componentLifespan.type);
                    mRobot.getmDeviceModule().getmConsumableDue().remove(componentLifespan.type);
                }
                // The listener may be null. Failures go to the empty onErr, so the listener is
                // called only when a lifespan arrives.
                if (listener != null)
                    listener.onSuccess(componentLifespan);
            }

            @Override
            public void onErr(int i, String s) {

            }
        });
    }
}
