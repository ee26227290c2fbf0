/*
 * Turns UI commands into cleaning, charging and movement requests for the robot client held by a
 * CommonDevice, keeping that device's cached model in step. Each clean-mode method picks a type,
 * action and suction speed, using the cached clean state to decide, and hands off to
 * performAction. performAction sends Clean and, on reply, stores any returned CleanState and sets
 * the charge state to UNKNOWN. Charging goes through Charge and movement through Move. The move
 * methods update the cache at once without waiting for a reply, and results and errors go to the
 * caller's CommonRespListener.
 */
package com.elnolor.ecosphere.dg726.helper;

import android.content.Context;
import android.util.Log;

import com.elnolor.ecosphere.dg726.device.CommonDevice;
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

public class ActionCommon implements ActionStateInterface {
    private static final String TAG = ActionCommon.class.getSimpleName();
    /**
     * The CommonDevice wrapper: getmRobot() gives the client that receives commands and
     * getmDeviceModule() the cached model that is read and updated.
     */
    protected CommonDevice mRobot;

    /**
     * The only way to get an instance, since the constructor is private; each call makes a new
     * handler for the given device.
     */
    public static ActionCommon createState(CommonDevice robot) {
        return new ActionCommon(robot);
    }


    private ActionCommon(CommonDevice mRobot) {
        this.mRobot = mRobot;
    }

    @Override
    public void performAuto(Context context, boolean start, final CommonRespListener listener) {
        CleanType type = CleanType.AUTO;
        CleanAction action = CleanAction.START;
        CleanState cleanState = new CleanState();
        CleanState currentState = mRobot.getmDeviceModule().getmCleanState();
        // Without a cached clean state nothing is sent and the listener is not called.
        if (currentState == null) return;
        // start sends START for AUTO and reports waiting; otherwise a PAUSED status gives RESUME
        // and any other status gives PAUSE.
        if (start) {
            listener.onWaiting(ModeType.AUTO);
        } else {
            if (currentState.status == CleanStatus.PAUSED) {
                action = CleanAction.RESUME;
                cleanState.type = CleanType.AUTO;
            } else {
                action = CleanAction.PAUSE;
                cleanState.type = CleanType.AUTO;
            }
        }
        CleanSpeed cleanSpeed = null;
        if (mRobot.getmDeviceModule().getmCleanState() != null) {
            cleanSpeed = mRobot.getmDeviceModule().getmCleanState().speed;
        }
        // Keeps the cached speed only when the robot is already in AUTO with a known speed; for
        // example, a cached BORDER at STRONG still starts AUTO at STANDARD.
        if (mRobot.getmDeviceModule().getmCleanState() == null || mRobot.getmDeviceModule().getmCleanState().type != CleanType.AUTO || cleanSpeed == null) {
            cleanSpeed = CleanSpeed.STANDARD;
        }
        cleanState.speed = cleanSpeed;
        // type stays AUTO for start, pause and resume alike.
        performAction(type, cleanSpeed, action, listener);
    }

    @Override
    public void performBorder(Context context, boolean start, final CommonRespListener listener) {
        CleanType type = CleanType.BORDER;
        CleanAction action = CleanAction.START;
        CleanState cleanState = new CleanState();
        if (start) {
            cleanState.type = CleanType.BORDER;
            listener.onWaiting(ModeType.BORDER);
        } else {
            // Stopping sends type STOP with action STOP, not the mode's own type.
            type = CleanType.STOP;
            action = CleanAction.STOP;
            cleanState.type = CleanType.STOP;
        }
        CleanSpeed cleanSpeed = null;
        if (mRobot.getmDeviceModule().getmCleanState() != null) {
            cleanSpeed = mRobot.getmDeviceModule().getmCleanState().speed;
        }
        // Border cleaning defaults to STRONG unless it is already bordering with a known speed.
        if (mRobot.getmDeviceModule().getmCleanState() == null || mRobot.getmDeviceModule().getmCleanState().type != CleanType.BORDER || cleanSpeed == null) {
            cleanSpeed = CleanSpeed.STRONG;
        }
        cleanState.speed = cleanSpeed;
        performAction(type, cleanSpeed, action, listener);
    }

    @Override
    public void performSingleRoom(Context context, boolean start, final CommonRespListener listener) {
        CleanType type = CleanType.SINGLE_ROOM;
        CleanAction action = CleanAction.START;
        CleanState cleanState = new CleanState();
        if (start) {
            cleanState.type = CleanType.SINGLE_ROOM;
            listener.onWaiting(ModeType.SINGLEROOM);
        } else {
            type = CleanType.STOP;
            action = CleanAction.STOP;
            cleanState.type = CleanType.STOP;
        }
        CleanSpeed cleanSpeed = null;
        if (mRobot.getmDeviceModule().getmCleanState() != null) {
            cleanSpeed = mRobot.getmDeviceModule().getmCleanState().speed;
        }
        // Single-room cleaning falls back to STANDARD, like AUTO.
        if (mRobot.getmDeviceModule().getmCleanState() == null || mRobot.getmDeviceModule().getmCleanState().type != CleanType.SINGLE_ROOM || cleanSpeed == null) {
            cleanSpeed = CleanSpeed.STANDARD;
        }
        cleanState.speed = cleanSpeed;
        performAction(type, cleanSpeed, action, listener);
    }

    @Override
    public void performSpot(Context context, boolean start, final CommonRespListener listener) {
        CleanType type = CleanType.SPOT;
        CleanAction action = CleanAction.START;
        CleanState cleanState = new CleanState();
        if (start) {
            cleanState.type = CleanType.SPOT;
            listener.onWaiting(ModeType.SPOT);
        } else {
            type = CleanType.STOP;
            action = CleanAction.STOP;
            cleanState.type = CleanType.STOP;
        }
        CleanSpeed cleanSpeed = null;
        if (mRobot.getmDeviceModule().getmCleanState() != null) {
            cleanSpeed = mRobot.getmDeviceModule().getmCleanState().speed;
        }
        // Spot cleaning falls back to STRONG, like border.
        if (mRobot.getmDeviceModule().getmCleanState() == null || mRobot.getmDeviceModule().getmCleanState().type != CleanType.SPOT || cleanSpeed == null) {
            cleanSpeed = CleanSpeed.STRONG;
        }
        cleanState.speed = cleanSpeed;
        performAction(type, cleanSpeed, action, listener);
    }

    /**
     * listener may be null. An error is logged and reported to it through onFail.
     */
    public void performAction(final CleanType type, final CleanSpeed speed, CleanAction action, final CommonRespListener listener) {
        mRobot.getmRobot().Clean(type, speed, action, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object i) {
                Log.i(TAG, "===> Clean" + type + " = " + i);
                // Only a CleanState reply updates the cache; other reply objects go to onSuccess
                // untouched.
                if (i instanceof CleanState)
                    mRobot.getmDeviceModule().setmCleanState((CleanState) i);
                // Any successful clean command, STOP included, sets the cached charge state to
                // UNKNOWN.
                mRobot.getmDeviceModule().setmChargeState(ChargeState.UNKNOWN);
                if (listener != null) listener.onSuccess(i);
            }

            @Override
            public void onErr(int i, String s) {
                Log.e(TAG, "===> Clean err " + " i=" + i + ",s=" + s);
                if (listener != null) listener.onFail(i, s);
            }
        });
    }

    @Override
    public void performGoCharge(Context context, boolean start, final CommonRespListener listener) {
        // onWaiting is sent only when asking to go charge, not when cancelling, and only if a
        // listener is given.
        if (start && listener != null) listener.onWaiting(ModeType.CHARGE);
        mRobot.getmRobot().Charge(start, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object i) {
                Log.i(TAG, "===> Charge =" + i);
                // Caches the reply only when it is a ChargeState; the cached clean state is left
                // as it was.
                if (i instanceof ChargeState)
                    mRobot.getmDeviceModule().setmChargeState((ChargeState) i);
                if (listener != null) listener.onSuccess(i);
            }

            @Override
            public void onErr(int i, String s) {
                Log.e(TAG, "===> Charge err " + " i=" + i + ",s=" + s);
                if (listener != null) listener.onFail(i, s);
            }
        });
    }

    @Override
    public void performStart(Context context, boolean start, CommonRespListener listener) {
        // Ignores start and always begins AUTO cleaning.
        performAuto(context, true, listener);
    }

    @Override
    public void performPause(Context context, boolean start, CommonRespListener listener) {
        // Ignores start and acts as performAuto(false): it pauses, or resumes when the cached
        // status is PAUSED.
        performAuto(context, false, listener);
    }

    @Override
    public void moveLeft(Context context) {
        // No reply listener is given; right after sending, the cache is set to charge UNKNOWN and
        // clean STOP at STANDARD, whether or not the robot moved.
        mRobot.getmRobot().Move(MoveAction.SPIN_LEFT);
        mRobot.getmDeviceModule().setmChargeState(ChargeState.UNKNOWN);
        CleanState cleanState = new CleanState();
        cleanState.type = CleanType.STOP;
        cleanState.speed = CleanSpeed.STANDARD;
        mRobot.getmDeviceModule().setmCleanState(cleanState);

    }

    @Override
    public void moveRight(Context context) {
        // Same send-then-cache pattern as moveLeft.
        mRobot.getmRobot().Move(MoveAction.SPIN_RIGHT);
        mRobot.getmDeviceModule().setmChargeState(ChargeState.UNKNOWN);
        CleanState cleanState = new CleanState();
        cleanState.type = CleanType.STOP;
        cleanState.speed = CleanSpeed.STANDARD;
        mRobot.getmDeviceModule().setmCleanState(cleanState);
    }

    @Override
    public void moveForward(Context context) {
        mRobot.getmRobot().Move(MoveAction.FORWARD);
        mRobot.getmDeviceModule().setmChargeState(ChargeState.UNKNOWN);
        CleanState cleanState = new CleanState();
        cleanState.type = CleanType.STOP;
        cleanState.speed = CleanSpeed.STANDARD;
        mRobot.getmDeviceModule().setmCleanState(cleanState);
    }

    @Override
    public void moveBackward(Context context) {
        mRobot.getmRobot().Move(MoveAction.BACKWARD);
        mRobot.getmDeviceModule().setmChargeState(ChargeState.UNKNOWN);
        CleanState cleanState = new CleanState();
        cleanState.type = CleanType.STOP;
        cleanState.speed = CleanSpeed.STANDARD;
        mRobot.getmDeviceModule().setmCleanState(cleanState);
    }

    @Override
    public void moveStop(Context context) {
        // Unlike the other moves, the cache is updated before Move is sent and the charge state is
        // left alone.
        CleanState cleanState = new CleanState();
        cleanState.type = CleanType.STOP;
        cleanState.speed = CleanSpeed.STANDARD;
        mRobot.getmDeviceModule().setmCleanState(cleanState);
        mRobot.getmRobot().Move(MoveAction.STOP);

    }

    @Override
    public void performCleanSpeed(Context context, boolean start, final CommonRespListener listener) {
        // Nothing is sent, and the listener is not told, when no clean state or type is cached.
        if (mRobot.getmDeviceModule().getmCleanState() == null || mRobot.getmDeviceModule().getmCleanState().type == null) {
            return;
        }
        final CleanType type = mRobot.getmDeviceModule().getmCleanState().type;
        CleanSpeed speed = null;
        // true selects STRONG and false selects STANDARD; there is no third level here.
        if (start) {
            speed = CleanSpeed.STRONG;
        } else {
            speed = CleanSpeed.STANDARD;
        }
        // The cached object is changed in place before the robot confirms; a refusal puts the old
        // speed back.
        final CleanState cleanState = mRobot.getmDeviceModule().getmCleanState();
        final CleanSpeed oldSpeed = cleanState.speed;
        cleanState.speed = speed;
        CleanAction action = CleanAction.START;
        final CleanSpeed finalSpeed = speed;
        // Resends START with the cached type at the new speed: a cached SPOT with start true sends
        // Clean(SPOT, STRONG, START). The wrapper forwards each callback and restores the old
        // speed on failure.
        if (type != null) performAction(type, finalSpeed, action, new CommonRespListener() {
            @Override
            public void onWaiting(ModeType modeType) {
                if (listener != null) listener.onWaiting(modeType);
            }

            @Override
            public void onSuccess(Object i) {
                if (listener != null) listener.onSuccess(i);
            }

            @Override
            public void onFail(int i, String s) {
                cleanState.speed = oldSpeed;
                if (listener != null) listener.onFail(i, s);
            }
        });
    }


    public void getConsumableStatue(ComponentType type) {
        LogUtil.i(TAG, "===> getConsumableStatue----->" + type);
        // Because the listener is null, the life-span reply is not delivered here; the request is
        // only logged and sent.
        mRobot.getmRobot().GetLifeSpan(type, null);
    }
}
