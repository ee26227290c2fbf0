/*
 * Resends one fixed payload once a second to a single address through a SingleUdpConnecter, and
 * gives up with a timeout after a set number of ticks. The shared instance holds the connecter, a
 * Timer and its task. getInstance sets the target address, startUdpConn registers the listener,
 * schedules the task and opens the connecter, and stopUdpConn closes both. Unlike
 * GetDeviceInfoClient, the connecter is never cycled between ticks.
 */
package com.elnolor.lib_iot_client.smartconfigv2.udpconnecter;

import android.content.Context;

import com.elnolor.lib_iot_client.smartconfigv2.UdpConnectionListener;
import com.elnolor.lib_iot_client.util.ErrCode;

import java.net.SocketAddress;
import java.util.Timer;
import java.util.TimerTask;

public class SetSlkParamClient {

    Timer udpTimer = new Timer();
    SingleUdpConnecter udpConnecter;
    /**
     * Static and overwritten by every getInstance call, so the latest caller's address is used by
     * the running task.
     */
    static SocketAddress addr;
    private static SetSlkParamClient connManager;
    UdpTimerTask udpTimerTask;
    UdpConnectionListener udpConnectionListener;
    Context context;
    static int maxRepeatCount = 120;
    static int repeadCount = 0;
    byte[] data;

    private SetSlkParamClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SetSlkParamClient getInstance(Context context, SocketAddress addr) {
        if (connManager == null) {
            connManager = new SetSlkParamClient(context);
        }
        SetSlkParamClient.addr = addr;
        // Each getInstance call restarts the tick count for the reused instance.
        repeadCount = 0;
        return connManager;
    }

    /**
     * @param maxRepeatCount        最大循环次数
     * @param data                  发送消息内容
     * @param udpConnectionListener
     */
    public void startUdpConn(int maxRepeatCount, byte[] data, UdpConnectionListener udpConnectionListener) {
        this.maxRepeatCount = maxRepeatCount;
        if (udpConnecter == null) {
            udpConnecter = new SingleUdpConnecter(context);
        }

        this.data = data;
        this.udpConnectionListener = udpConnectionListener;
        udpConnecter.registerUdpConnectionListener(udpConnectionListener);
        startUdpTimer();
        udpConnecter.open();

    }

    /**
     * 停止udp连接
     */
    public void stopUdpConn() {
        if (udpConnecter != null) {
            udpConnecter.unregisterUdpConnectionListener();
            udpConnecter.close();
            udpConnecter = null;
        }
        stopTimer();
    }


    private void startUdpTimer() {
        if (udpTimer == null) {
            udpTimer = new Timer();
        }

        if (udpTimerTask != null) {
            udpTimerTask.cancel();
        }

        udpTimerTask = new UdpTimerTask();
        // First send after 100 ms, then every 1000 ms; a previous task is cancelled first so only
        // one task keeps sending.
        udpTimer.schedule(udpTimerTask, 100, 1000);
    }

    private void stopTimer() {
        if (udpTimerTask != null) {
            udpTimerTask.cancel();
        }
        if (udpTimer != null){
            udpTimer.cancel();
        }
        udpTimerTask = null;
        udpTimer = null;
    }

    class UdpTimerTask extends TimerTask {

        public void run() {
            SingleUdpConnecter connecter = udpConnecter;
            // Uses a local copy so the check and the send see the same connecter; after
            // stopUdpConn the tick still counts toward the timeout but sends nothing.
            if (connecter != null) {
                //循环发送(内容不变)
                connecter.send(data, addr);
            }
            repeadCount++;
            // With the default 120, the failure fires on the tick that makes the count 121 and
            // then stops the timer.
            if (repeadCount > maxRepeatCount) {
                if (udpConnectionListener != null) {
                    udpConnectionListener.onFail(ErrCode.comErr, "time out");
                }
                stopTimer();
            }
        }
    }
}
