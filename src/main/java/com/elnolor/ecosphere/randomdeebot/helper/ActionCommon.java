/*
 * Turns UI actions into robot commands for a CommonDevice and keeps its cached device module in
 * step. The clean-mode methods choose a type, action and speed and all go through performAction,
 * whose reply callback stores the returned clean state and resets the charge state;
 * performGoCharge stores the charge state it gets back. The move methods send a Move command and
 * overwrite the cached state at once, without waiting for a reply. Speeds are chosen from the
 * clean state already cached in the module, so its contents at call time shape each command.
 */
package com.elnolor.ecosphere.randomdeebot.helper;

import android.content.Context;
import android.util.Log;

import com.elnolor.ecosphere.randomdeebot.device.CommonDevice;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanAction;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.MoveAction;

public class ActionCommon implements ActionStateInterface {

    private static final String TAG = "ActionCommon";

    /**
     * Device wrapper used by every method: getmRobot() sends commands, and getmDeviceModule()
     * holds the cached clean and charge state that all reads and writes go through.
     */
    protected CommonDevice mRobot;

    /**
     * Factory for the default command set; the constructor is protected, so subclasses can be
     * built on it.
     */
    public static ActionCommon createState(CommonDevice robot) {
        return new ActionCommon(robot);
    }




    protected ActionCommon(CommonDevice robot) {
        this.mRobot = robot;
    }

    /**
     * Starts auto cleaning when isOpen is true and otherwise sends STOP. The cached speed is kept
     * only if the module already records an AUTO clean with a non-null speed; in every other case
     * it falls back to STANDARD. For example, cached BORDER/STRONG gives Clean(AUTO, STANDARD,
     * START), while cached AUTO/STRONG with isOpen false gives Clean(STOP, STRONG, STOP).
     */
    @Override
    public void performAuto(Context context, final boolean isOpen,final CommonRespListener listener) {
        CleanType type = CleanType.AUTO;
        CleanAction action = CleanAction.START;
        CleanState state= new CleanState();
        if (isOpen) {
            type = CleanType.AUTO;
            action = CleanAction.START;
            state.type = CleanType.AUTO;
        } else {
            type = CleanType.STOP;
            action = CleanAction.STOP;
            state.type = CleanType.STOP;
        }
        CleanSpeed speed = null;
        if(mRobot.getmDeviceModule().getmCleanState()!=null) {
            speed =  mRobot.getmDeviceModule().getmCleanState().speed;
        }
        if(mRobot.getmDeviceModule().getmCleanState() == null || mRobot.getmDeviceModule().getmCleanState().type != CleanType.AUTO || speed == null){
            speed = CleanSpeed.STANDARD;
        }
        state.speed = speed;
        performAction(type,speed,action,listener);
    }

    /**
     * Same pattern as performAuto for edge cleaning, but the fallback speed is STRONG unless the
     * module already records a BORDER clean with a speed.
     */
    @Override
    public void performBorder(Context context, final boolean isOpen, final CommonRespListener listener) {
        CleanType type = CleanType.BORDER;
        CleanAction action = CleanAction.START;
        CleanState state= new CleanState();
        if (isOpen) {
            type = CleanType.BORDER;
            action = CleanAction.START;
            state.type = CleanType.BORDER;
        } else {
            type = CleanType.STOP;
            action = CleanAction.STOP;
            state.type = CleanType.STOP;
        }

        CleanSpeed speed = null;
        if(mRobot.getmDeviceModule().getmCleanState()!=null) {
            speed =  mRobot.getmDeviceModule().getmCleanState().speed;
        }
        if(mRobot.getmDeviceModule().getmCleanState() == null || mRobot.getmDeviceModule().getmCleanState().type != CleanType.BORDER || speed == null){
            speed = CleanSpeed.STRONG;
        }
        state.speed = speed;
        performAction(type,speed,action,listener);

    }

    /**
     * Single-room version; the cached speed is kept only during a SINGLE_ROOM clean, otherwise
     * STANDARD is used.
     */
    @Override
    public void performSingleRoom(Context context, final boolean isOpen, final CommonRespListener listener) {
        CleanType type = CleanType.SINGLE_ROOM;
        CleanAction action = CleanAction.START;
        CleanState state= new CleanState();
        if (isOpen) {
            type = CleanType.SINGLE_ROOM;
            action = CleanAction.START;
            state.type = CleanType.SINGLE_ROOM;
        } else {
            type = CleanType.STOP;
            action = CleanAction.STOP;
            state.type = CleanType.STOP;
        }
        CleanSpeed speed = null;
        if(mRobot.getmDeviceModule().getmCleanState()!=null) {
            speed =  mRobot.getmDeviceModule().getmCleanState().speed;
        }
        if(mRobot.getmDeviceModule().getmCleanState() == null || mRobot.getmDeviceModule().getmCleanState().type != CleanType.SINGLE_ROOM || speed == null){
            speed = CleanSpeed.STANDARD;
        }
        state.speed = speed;
        performAction(type,speed,action,listener);
    }

    /**
     * Spot version; the cached speed is kept only during a SPOT clean, otherwise STRONG is used.
     */
    @Override
    public void performSpot(Context context, final boolean isOpen, final CommonRespListener listener) {
        CleanType type = CleanType.SPOT;
        CleanAction action = CleanAction.START;
        CleanState state= new CleanState();
        if (isOpen) {
            type = CleanType.SPOT;
            action = CleanAction.START;
            state.type = CleanType.SPOT;
        } else {
            type = CleanType.STOP;
            action = CleanAction.STOP;
            state.type = CleanType.STOP;
        }
        CleanSpeed speed = null;
        if(mRobot.getmDeviceModule().getmCleanState()!=null) {
           speed =  mRobot.getmDeviceModule().getmCleanState().speed;
        }
        if(mRobot.getmDeviceModule().getmCleanState() == null || mRobot.getmDeviceModule().getmCleanState().type != CleanType.SPOT || speed == null){
            speed = CleanSpeed.STRONG;
        }
        state.speed = speed;
       performAction(type,speed,action,listener);

    }

    /**
     * Sends one Clean command and handles the asynchronous reply. On success, a CleanState result
     * replaces the cached clean state, and results of other types leave it as it is. The listener,
     * if given, receives the raw result. On failure only the code and message are logged.
     */
    public void performAction(final CleanType type, final CleanSpeed speed, final CleanAction action, final CommonRespListener listener){
        mRobot.getmRobot().Clean(type, speed, action, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object o) {
                Log.i(TAG,"===> Clean"+type+" = "+o);
                if (o instanceof CleanState) {
                    mRobot.getmDeviceModule().setmCleanState((CleanState) o);
                }
                // Runs on every success, before the listener, so a listener that reads the module
                // already sees UNKNOWN next to the new clean state.
                mRobot.getmDeviceModule().setmChargeState(ChargeState.UNKNOWN);

                if (listener != null) {
                    listener.onSuccess(o);
                }
            }

            @Override
            public void onErr(int i, String s) {
                Log.e(TAG,"===> Clean err  i="+i+",s="+s);
            }
        });
    }

    /**
     * Passes isOpen straight to Charge. A ChargeState reply is cached in the module before the
     * listener is called; other result types are only forwarded. Failures are only logged.
     */
    @Override
    public void performGoCharge(Context context, final boolean isOpen,  final CommonRespListener listener) {
        mRobot.getmRobot().Charge(isOpen, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object o) {
                Log.i(TAG,"===> Charge ="+o);
                if(o instanceof ChargeState) {
                    mRobot.getmDeviceModule().setmChargeState((ChargeState) o);
                }
                if (listener != null) {
                    listener.onSuccess(o);
                }
            }

            @Override
            public void onErr(int i, String s) {
                Log.e(TAG,"===> Charge err  i="+i+",s="+s);
            }
        });
    }



    /**
     * isOpen is ignored: start always means an auto clean, using performAuto's speed rule.
     */
    @Override
    public void performStart(Context context, boolean isOpen, CommonRespListener listener) {
        performAuto(context,true,listener);
    }

    /**
     * isOpen is ignored: pause goes through performAuto and sends Clean(STOP, speed, STOP), not a
     * separate pause command.
     */
    @Override
    public void performPause(Context context, boolean isOpen, CommonRespListener listener) {
        performAuto(context,false,listener);
    }







    /**
     * Each turn or drive method sends its Move action and then writes the cache directly: charge
     * state UNKNOWN and clean state STOP with STANDARD speed, so the view shows standby with no
     * mode pressed before any reply comes back.
     */
    @Override
    public void moveLeft(Context context) {
        mRobot.getmRobot().Move(MoveAction.SPIN_LEFT);
        mRobot.getmDeviceModule().setmChargeState(ChargeState.UNKNOWN);
        CleanState state = new CleanState();
        state.type = CleanType.STOP;
        state.speed = CleanSpeed.STANDARD;
        mRobot.getmDeviceModule().setmCleanState(state);
    }

    @Override
    public void moveRight(Context context) {
        mRobot.getmRobot().Move(MoveAction.SPIN_RIGHT);
        mRobot.getmDeviceModule().setmChargeState(ChargeState.UNKNOWN);
        CleanState state = new CleanState();
        state.type = CleanType.STOP;
        state.speed = CleanSpeed.STANDARD;
        mRobot.getmDeviceModule().setmCleanState(state);
    }

    @Override
    public void moveForward(Context context) {
        mRobot.getmRobot().Move(MoveAction.FORWARD);
        mRobot.getmDeviceModule().setmChargeState(ChargeState.UNKNOWN);
        CleanState state = new CleanState();
        state.type = CleanType.STOP;
        state.speed = CleanSpeed.STANDARD;
        mRobot.getmDeviceModule().setmCleanState(state);
    }

    @Override
    public void moveBackward(Context context) {
        // Backward is sent as the TURN_AROUND action.
        mRobot.getmRobot().Move(MoveAction.TURN_AROUND);
        mRobot.getmDeviceModule().setmChargeState(ChargeState.UNKNOWN);
        CleanState state = new CleanState();
        state.type = CleanType.STOP;
        state.speed = CleanSpeed.STANDARD;
        mRobot.getmDeviceModule().setmCleanState(state);
    }

    /**
     * Unlike the other move methods, this one writes the cache before the Move(STOP) call and
     * leaves the charge state as it was.
     */
    @Override
    public void moveStop(Context context) {
        CleanState state = new CleanState();
        state.type = CleanType.STOP;
        state.speed = CleanSpeed.STANDARD;
        mRobot.getmDeviceModule().setmCleanState(state);
        mRobot.getmRobot().Move(MoveAction.STOP);
    }

    /**
     * Changes speed within the current mode by sending START again for the cached clean type, and
     * does nothing when no clean state or type is cached. The cached speed is changed before the
     * command goes out, so the view shows the new speed right away. For example, cached
     * SPOT/STANDARD with isStrong true sends Clean(SPOT, STRONG, START).
     */
    @Override
    public void performCleanSpeed(Context context, boolean isStrong, CommonRespListener listener) {
        if (mRobot.getmDeviceModule().getmCleanState() != null && mRobot.getmDeviceModule().getmCleanState().type != null) {
            CleanType type = mRobot.getmDeviceModule().getmCleanState().type;
            CleanSpeed speed = isStrong ? CleanSpeed.STRONG : CleanSpeed.STANDARD;
            mRobot.getmDeviceModule().getmCleanState().speed = speed;
            CleanAction action = CleanAction.START;
            if(type != null){
                performAction(type,speed,action,listener);
            }

        }
    }

    /**
     * Requests the life span of one component; a null listener is passed, so this method receives
     * no result and only the log line records the request.
     */
    public void getConsumableStatue(final ComponentType type){
        LogUtil.i(TAG,"===> getConsumableStatue----->"+type);
        mRobot.getmRobot().GetLifeSpan(type, null);
    }
}
