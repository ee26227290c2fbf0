/*
 * Turns user commands (auto, border, single-room and spot cleaning, charging, manual moves and
 * speed changes) into calls on the robot, and keeps the device module's cached clean and charge
 * state in step with them. Each clean mode method picks an action and a speed from its isGoin flag
 * and the cached state, then sends them through performAction; performAuto alone can stop first,
 * when no state is cached. performAction sends Clean, stores a returned CleanState, resets the
 * charge state to UNKNOWN and forwards the reply to the listener. Charging uses Charge with its
 * own callback. The move methods send Move with no callback and overwrite the cache with a stopped
 * state at once.
 */
package com.elnolor.ecosphere.dn720.helper;

import android.content.Context;
import android.util.Log;

import com.elnolor.ecosphere.dn720.device.CommonDevice;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanAction;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanStatus;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.MoveAction;

/**
 * 所有机器人共有的动作指令
 */
public class ActionCommon implements ActionStateInterface
{
    /**
     * Tag for the Log calls in the Clean and Charge callbacks and for LogUtil in
     * getConsumableStatue.
     */
    private static final String TAG = "ActionCommon";
    /**
     * Gives both the command channel (getmRobot) and the cached clean and charge state
     * (getmDeviceModule) that every method here reads or writes.
     */
    protected CommonDevice mRobot;

    /**
     * The constructor is private, so instances come only from here; each call returns a new object
     * bound to the given device.
     */
    public static ActionCommon createState(CommonDevice robot) {
        return new ActionCommon(robot);
    }
    private ActionCommon(CommonDevice robot) {
        this.mRobot = robot;
    }

    @Override
    public void performAuto(Context context, boolean isGoin, final CommonRespListener listener) {
        CleanAction action = CleanAction.START;
        final CleanType type = CleanType.AUTO;
        CleanState cleanState = new CleanState();

        // With no cached clean state the method returns without sending anything and without
        // calling the listener, so a caller waiting on a reply gets none.
        CleanState state =  mRobot.getmDeviceModule().getmCleanState();
        if (state == null) {
            return;
        }

        // isGoin true starts auto cleaning: the action stays START, and the listener, which must
        // be non-null on this path, is told to wait.
        if (isGoin) {
            //进入中等待结果
            listener.onWaiting(ModeType.AUTO);
        } else {
            // Otherwise the call toggles: a PAUSED robot is resumed and any other status is
            // paused, with AUTO as the type sent in both cases.
            if (state.status == CleanStatus.PAUSED) {
                action = CleanAction.RESUME;
                cleanState.type = CleanType.AUTO;
            } else {
                action = CleanAction.PAUSE;
                cleanState.type = CleanType.AUTO;
            }
        }
        //默认自动的强度
        CleanSpeed speed = null;
        if (null != mRobot.getmDeviceModule().getmCleanState()){
            speed = mRobot.getmDeviceModule().getmCleanState().speed;
        }

        // The cached speed is kept only when the cached type is already AUTO and a speed is set,
        // e.g. cached AUTO/STRONG sends STRONG, while cached BORDER/STRONG or AUTO/null sends
        // STANDARD.
        if (null == mRobot.getmDeviceModule().getmCleanState()){
            speed = CleanSpeed.STANDARD;
        } else if (mRobot.getmDeviceModule().getmCleanState().type != CleanType.AUTO){
            speed = CleanSpeed.STANDARD;
        } else if (speed == null){
            speed = CleanSpeed.STANDARD;
        }
        cleanState.speed = speed;

        performAction(type, speed, action, listener);
    }

    @Override
    public void performBorder(Context context, boolean isGoin, final CommonRespListener listener) {
        CleanAction action = CleanAction.START;
        CleanType type  = CleanType.BORDER;
        CleanState cleanState = new CleanState();

        // Entering sends START with BORDER; leaving sends STOP with type STOP, not BORDER. Unlike
        // performAuto, a missing cached state does not stop the command here.
        if (isGoin) {
            //进入中
            cleanState.type = CleanType.BORDER;
            listener.onWaiting(ModeType.BORDER);
        } else {
            action = CleanAction.STOP;
            type = CleanType.STOP;
            cleanState.type = CleanType.STOP;
        }
        CleanSpeed speed = null;
        if (null != mRobot.getmDeviceModule().getmCleanState()){
            speed = mRobot.getmDeviceModule().getmCleanState().speed;
        }

        // Same speed rule as performAuto with BORDER as the mode to match, so stopping while in
        // border mode still sends the cached speed.
        if (null == mRobot.getmDeviceModule().getmCleanState()){
            speed = CleanSpeed.STANDARD;
        } else if (mRobot.getmDeviceModule().getmCleanState().type != CleanType.BORDER){
            speed = CleanSpeed.STANDARD;
        } else if (speed == null){
            speed = CleanSpeed.STANDARD;
        }
        cleanState.speed = speed;

        performAction(type, speed, action, listener);
    }

    @Override
    public void performSingleRoom(Context context, boolean isGoin, final CommonRespListener listener) {
        CleanAction action = CleanAction.START;
        CleanType type = CleanType.SINGLE_ROOM;
        CleanState cleanState = new CleanState();

        // Entering and leaving work as in performBorder, with SINGLE_ROOM as the mode.
        if (isGoin) {
            //进入中
            cleanState.type = CleanType.SINGLE_ROOM;
            listener.onWaiting(ModeType.SINGLEROOM);
        } else {
            action = CleanAction.STOP;
            type = CleanType.STOP;
            cleanState.type = CleanType.STOP;
        }
        CleanSpeed speed = null;
        if (null != mRobot.getmDeviceModule().getmCleanState()){
            speed = mRobot.getmDeviceModule().getmCleanState().speed;
        }
        
        // The cached speed is kept only if the cached type is SINGLE_ROOM and the speed is
        // non-null; otherwise STANDARD is sent.
        if (null == mRobot.getmDeviceModule().getmCleanState()){
            speed = CleanSpeed.STANDARD;
        } else if (mRobot.getmDeviceModule().getmCleanState().type != CleanType.SINGLE_ROOM){
            speed = CleanSpeed.STANDARD;
        } else if (speed == null){
            speed = CleanSpeed.STANDARD;
        }
        cleanState.speed = speed;


        performAction(type, speed, action, listener);

    }

    @Override
    public void performSpot(Context context, boolean isGoin, CommonRespListener listener) {
        CleanAction action = CleanAction.START;
        CleanType type = CleanType.SPOT;
        CleanState cleanState = new CleanState();

        if (isGoin) {
            //进入中
            cleanState.type = CleanType.SPOT;
            listener.onWaiting(ModeType.SPOT);
        } else {
            action = CleanAction.STOP;
            type = CleanType.STOP;
            cleanState.type = CleanType.STOP;
        }
        CleanSpeed speed = null;
        if (null != mRobot.getmDeviceModule().getmCleanState()){
            speed = mRobot.getmDeviceModule().getmCleanState().speed;
        }

        // Spot cleaning falls back to STRONG rather than STANDARD when there is no cached state,
        // the cached mode is not SPOT, or no speed is cached.
        if (null == mRobot.getmDeviceModule().getmCleanState()){
            speed = CleanSpeed.STRONG;
        } else if (mRobot.getmDeviceModule().getmCleanState().type != CleanType.SPOT){
            speed = CleanSpeed.STRONG;
        } else if (speed == null){
            speed = CleanSpeed.STRONG;
        }
        cleanState.speed = speed;

        performAction(type, speed, action, listener);
    }


    /**
     * Shared send path for every clean command in this class; listener may be null, and then the
     * reply only updates the cache.
     */
    public void performAction(final CleanType type, final CleanSpeed speed, final CleanAction action,
                              final CommonRespListener listener)
    {
        mRobot.getmRobot().Clean(type, speed, action, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object curType) {
                Log.i(TAG,"===> Clean"+type+" = " + curType);
                // Only a CleanState reply replaces the cache; any other result is logged and
                // forwarded but leaves the cached clean state as it was.
                if (curType instanceof CleanState) {
                    mRobot.getmDeviceModule().setmCleanState((CleanState) curType);
                }

                // Every successful clean reply sets the charge state to UNKNOWN, whatever the
                // result type.
                mRobot.getmDeviceModule().setmChargeState(ChargeState.UNKNOWN);
                if (listener != null)
                    listener.onSuccess(curType);

            }

            @Override
            public void onErr(int i, String s) {
                // On error neither cache is touched, so the speed rollback in performCleanSpeed is
                // the only undo done on failure.
                Log.e(TAG, "===> Clean err  i="+i+",s="+s);
                if (listener != null)
                    listener.onFail(i, s);
            }
        });
    }

    @Override
    public void performGoCharge(Context context, boolean isGoin, final CommonRespListener listener)
    {
        // onWaiting is sent only when isGoin is true, and the flag itself is passed unchanged to
        // Charge.
        if (isGoin) {
            listener.onWaiting(ModeType.CHARGE);
        }

        mRobot.getmRobot().Charge(isGoin, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object curType) {
                Log.i(TAG,"===> Charge =" + curType);
                // Only a ChargeState reply updates the cached charge state; the cached clean state
                // is left alone.
                if (curType instanceof ChargeState) {
                    mRobot.getmDeviceModule().setmChargeState((ChargeState) curType);
                }
                if (listener != null)
                    listener.onSuccess(curType);
            }

            @Override
            public void onErr(int i, String s) {
                Log.e(TAG, "===> Charge err  i="+i+",s="+s);
                if (listener != null)
                    listener.onFail(i, s);
            }
        });

    }

    @Override
    public void performStart(Context context, boolean isGoin, CommonRespListener listener)
    {
        // isGoin is ignored: start always enters auto cleaning, which sends START and signals
        // waiting.
        performAuto(context, true, listener);
    }

    @Override
    public void performPause(Context context, boolean isGoin, CommonRespListener listener)
    {
        // isGoin is ignored: pause goes through performAuto's toggle, so a robot whose cached
        // status is PAUSED is resumed rather than paused.
        performAuto(context, false, listener);
    }

    @Override
    public void moveLeft(Context context)
    {
        // Move takes no listener, so the cache below is overwritten right after sending, without
        // waiting for the robot to confirm.
        mRobot.getmRobot().Move(MoveAction.SPIN_LEFT);

        // After any spin or step the cache holds a stopped robot at STANDARD speed with an UNKNOWN
        // charge state. Because the cached type is then STOP, the next mode command starts at
        // STANDARD, or STRONG for spot.
        mRobot.getmDeviceModule().setmChargeState(ChargeState.UNKNOWN);
        CleanState cleanState = new CleanState();
        cleanState.type = CleanType.STOP;
        cleanState.speed = CleanSpeed.STANDARD;
        mRobot.getmDeviceModule().setmCleanState(cleanState);

    }

    @Override
    public void moveRight(Context context)
    {
        mRobot.getmRobot().Move(MoveAction.SPIN_RIGHT);

        mRobot.getmDeviceModule().setmChargeState(ChargeState.UNKNOWN);
        CleanState cleanState = new CleanState();
        cleanState.type = CleanType.STOP;
        cleanState.speed = CleanSpeed.STANDARD;
        mRobot.getmDeviceModule().setmCleanState(cleanState);

    }

    @Override
    public void moveForward(Context context)
    {
        mRobot.getmRobot().Move(MoveAction.FORWARD);

        mRobot.getmDeviceModule().setmChargeState(ChargeState.UNKNOWN);
        CleanState cleanState = new CleanState();
        cleanState.type = CleanType.STOP;
        cleanState.speed = CleanSpeed.STANDARD;
        mRobot.getmDeviceModule().setmCleanState(cleanState);
    }

    @Override
    public void moveBackward(Context context)
    {
        mRobot.getmRobot().Move(MoveAction.TURN_AROUND);

        mRobot.getmDeviceModule().setmChargeState(ChargeState.UNKNOWN);
        CleanState cleanState = new CleanState();
        cleanState.type = CleanType.STOP;
        cleanState.speed = CleanSpeed.STANDARD;
        mRobot.getmDeviceModule().setmCleanState(cleanState);
    }

    @Override
    public void moveStop(Context context)
    {

        // Unlike the other move methods, this writes the cache before Move is sent and leaves the
        // charge state untouched.
        CleanState cleanState = new CleanState();
        cleanState.type = CleanType.STOP;
        cleanState.speed = CleanSpeed.STANDARD;
        mRobot.getmDeviceModule().setmCleanState(cleanState);
        mRobot.getmRobot().Move(MoveAction.STOP);
    }

    @Override
    public void performCleanSpeed(Context context, boolean isStrong, final CommonRespListener listener)
    {
        // With no cached state or type there is no mode to resend the speed with, so the method
        // returns without calling the listener.
        if (mRobot.getmDeviceModule().getmCleanState() == null) {
            return;
        }
        if (mRobot.getmDeviceModule().getmCleanState().type == null) {
            return;
        }
        // A speed change is sent as a fresh START of the current cached mode, e.g. cached SPOT
        // with isStrong false sends SPOT, STANDARD, START.
        CleanType type = mRobot.getmDeviceModule().getmCleanState().type;
        CleanSpeed speed = null;
        if (isStrong) {
            speed = CleanSpeed.STRONG;
        } else {
            speed = CleanSpeed.STANDARD;
        }
        // Changes the cached state in place before the robot replies. If the call fails, the old
        // speed is put back.
        final CleanState cleanState = mRobot.getmDeviceModule().getmCleanState();
        final CleanSpeed oldSpeed = cleanState.speed;
        cleanState.speed = speed;
        CleanAction action = CleanAction.START;
        if (null != type) {
            // This wrapper adds the rollback on failure and passes success straight through; on
            // success performAction may also replace the cached state with the robot's reply.
            performAction(type, speed, action, new CommonRespListener() {
                @Override
                public void onWaiting(ModeType modeType) {
                    if (listener != null)
                        listener.onWaiting(modeType);
                }

                @Override
                public void onSuccess(Object object) {
                    if (listener != null)
                        listener.onSuccess(object);
                }

                @Override
                public void onFail(int i, String s) {
                    cleanState.speed = oldSpeed;
                    if (listener != null)
                        listener.onFail(i, s);
                }
            });

        }
    }

    public void getConsumableStatue(ComponentType com) {
        LogUtil.i(TAG, "===> getConsumableStatue----->" + com);
        // No listener is passed, so this method neither returns nor forwards the life span reply.
        mRobot.getmRobot().GetLifeSpan(com, null);
    }


}
