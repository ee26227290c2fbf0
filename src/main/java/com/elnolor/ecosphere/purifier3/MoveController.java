/*
 * Turns direction requests into move commands for one device and sends them through the data
 * manager on a background thread, with one shared instance per jid. Each direction method sets the
 * volatile moveType and raises isControlling, then starts a new worker thread if none is running.
 * The worker polls every 50 ms. It sends a pending request at once, repeats the current command
 * while idle, and exits after sending stop. Because moveType, isControlling and isMovePause are
 * written by the caller's thread and read by the worker, they are volatile.
 */
package com.elnolor.ecosphere.purifier3;

import android.text.TextUtils;

/**
 * 此工具类用来发送移动控制指令，未操作超过3秒时重复发送当前移动指令
 *
 */
public class MoveController {
    private final String TAG = getClass().getName();
    /**
     * Milliseconds, compared against differences of System.currentTimeMillis in the worker loop.
     */
    private final int OVERTIME = 3000;
    /**
     * 是不是控制中
     */
    private volatile boolean isControlling;
    private Purify3DataManager mDataManager;
    private MoveControllerThread moveThread;
    private AirPurifierCommand air;
    private volatile MoveType moveType = MoveType.FORWARD;
    /**
     * When true, the worker thread ends right after it sends the next command.
     */
    private volatile boolean isMovePause;

    private MoveController(Purify3DataManager mDataManager) {
        this.mDataManager = mDataManager;
        air = new AirPurifierCommand();
        moveThread = new MoveControllerThread();
    }

    private static MoveController mMoveController;
    /**
     * Starts empty, so the first call with a non-empty jid always builds an instance.
     */
    private static java.lang.String jid = "";

    public static MoveController getInstance(Purify3DataManager mDataManager) {
        // Callers must handle null when there is no manager or the manager has no jid.
        if (mDataManager == null || TextUtils.isEmpty(mDataManager.getJid())) {
            return null;
        }
        // A matching jid returns the existing instance, which keeps its original manager even if a
        // different manager object is passed in.
        if (!mDataManager.getJid().equals(jid)) {
            jid = mDataManager.getJid();
            if (mMoveController != null) {
                // The worker catches InterruptedException from its sleep and breaks, so the old
                // instance stops resending to the previous device.
                mMoveController.moveThread.interrupt();
            }
            mMoveController = new MoveController(mDataManager);
        }

        return mMoveController;
    }

    public void Right() {
        moveType = MoveType.RIGHT;
        chooseMovePosition();
    }

    public void Left() {
        moveType = MoveType.LEFT;
        chooseMovePosition();
    }

    public void Forward() {
        moveType = MoveType.FORWARD;
        chooseMovePosition();
    }

    public void Back() {
        moveType = MoveType.BACK;
        chooseMovePosition();
    }

    public void Pause() {
        moveType = MoveType.PAUSE;
        isMovePause = true;
        chooseMovePosition();
    }

    public boolean isAlive() {
        if (moveThread == null) {
            return false;
        }
        return moveThread.isAlive();
    }

    /**
     * 选择移动方向
     */
    private void chooseMovePosition() {
        isMovePause = moveType == MoveType.PAUSE;
        isControlling = true;
        // A finished Thread cannot be restarted, so a fresh one is created whenever the last
        // worker has exited, for example after a Pause.
        if (!moveThread.isAlive()) {
            moveThread = new MoveControllerThread();
            moveThread.start();
        }
    }

    /**
     * 发送移动指令
     */
    private void sendMoveMessage(MoveType moveType) {
        // Without a manager, the command is silently dropped.
        if (mDataManager == null) {
            return;
        }
        // Each type maps to one command string for controlMove, e.g. LEFT sends
        // controlMove("SpinLeft") and PAUSE sends "stop".
        switch (moveType) {
            case FORWARD:
                mDataManager.sendCommand(air.controlMove("forward"));
                break;
            case BACK:
                mDataManager.sendCommand(air.controlMove("backward"));
                break;
            case LEFT:
                mDataManager.sendCommand(air.controlMove("SpinLeft"));
                break;
            case RIGHT:
                mDataManager.sendCommand(air.controlMove("SpinRight"));
                break;
            case PAUSE:
                mDataManager.sendCommand(air.controlMove("stop"));
                break;
            default:
                break;
        }
    }

    private class MoveControllerThread extends Thread {
        /**
         * This is the time of the last send. The first loop sees isControlling set and sends at
         * once, which resets it.
         */
        private long time = System.currentTimeMillis();
        private boolean isRunning = true;

        @Override
        public void run() {
            super.run();
            // Polls every 50 ms. A fresh command is sent at the next poll, and otherwise the last
            // one is repeated once more than OVERTIME ms have passed since the last send.
            while (isRunning) {
                try { Thread.sleep(50); } catch (InterruptedException e) { break; }
                if (!isControlling) {
                    // Example: if the last send was at t=0 and a poll runs at t=3050, then 3050 >
                    // 3000, so the command is resent and time becomes 3050.
                    if ((System.currentTimeMillis() - time) > OVERTIME) {
                        time = System.currentTimeMillis();
                        sendMoveMessage(moveType);
                    }
                } else {
                    sendMoveMessage(moveType);
                    time = System.currentTimeMillis();
                    isControlling = false;
                    // Stop is sent only once. The thread then ends, so no idle repeats of stop
                    // follow. The next direction call starts a new worker.
                    if (isMovePause) {
                        isMovePause = false;
                        break;
                    }
                }
            }
        }
    }

    /**
     * sendMoveMessage turns each constant into the command string sent to the device.
     */
    private enum MoveType {
        /**
         * 上前
         */
        FORWARD,
        /**
         * 下后退
         */
        BACK,
        /**
         * 左转向
         */
        LEFT,
        /**
         * 右转向 RIGHT
         */
        RIGHT,
        /*
        * 停止
         */
        PAUSE

    }
}
