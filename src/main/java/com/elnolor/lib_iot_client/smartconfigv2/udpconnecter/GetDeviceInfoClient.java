/*
 * Repeatedly sends one payload once a second through a MultiUdpConnecter, both to a fixed group
 * address and as a subnet broadcast, until stopped or until the tick count passes its limit. One
 * shared instance holds the connecter, a Timer and its task. startUdpConn registers the listener,
 * schedules the task and opens the connecter, and stopUdpConn tears both down. Every tenth tick
 * the task closes the connecter, and the tick after that rebuilds it through startUdpConn. Replies
 * reach the caller through the listener, and onFail reports the timeout.
 */
package com.elnolor.lib_iot_client.smartconfigv2.udpconnecter;

import android.content.Context;

import com.elnolor.lib_iot_client.smartconfigv2.UdpConnectionListener;
import com.elnolor.lib_iot_client.util.ErrCode;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时(1s)发送消息
 */

public class GetDeviceInfoClient {
    UdpTimerTask udpTimerTask;
    InetSocketAddress addr = null;
    private static GetDeviceInfoClient connManager;
    MultiUdpConnecter udpConnecter;
    Timer udpTimer = new Timer();
    UdpConnectionListener udpConnectionListener;
    Context context;
    /**
     * Static, so the limit set by startUdpConn is shared by all instances; the task fails once
     * repeadCount exceeds it, so 120 allows about 121 one-second ticks.
     */
    static int maxRepeatCount = 120;
    static int repeadCount = 0;
    byte[] data;

    private GetDeviceInfoClient(Context context) {
        this.context = context.getApplicationContext();

        try {
            addr = new InetSocketAddress(InetAddress.getByName(System.getProperty("iot.lan.host", "226.1.1.1")), 1900);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

    }

    public static GetDeviceInfoClient getInstance(Context context) {
        if (connManager == null) {
            connManager = new GetDeviceInfoClient(context);
        }
        // Each call restarts the tick count, even when the existing instance is reused.
        repeadCount = 0;
        return connManager;
    }

    /**
     * @param maxRepeatCount    最大循环次数
     * @param data              发送消息内容
     * @param udpConnectionListener
     */
    public void startUdpConn(int maxRepeatCount, byte[] data, UdpConnectionListener udpConnectionListener) {
        this.maxRepeatCount = maxRepeatCount;
        if (udpConnecter == null) {
            udpConnecter = new MultiUdpConnecter(context);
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
        close();
        stopTimer();
    }


    private void close(){
        if (udpConnecter != null) {
            udpConnecter.unregisterUdpConnectionListener();
            udpConnecter.close();
            udpConnecter = null;
        }
    }

    private void startUdpTimer() {
        if (udpTimer == null) {
            udpTimer = new Timer();
        }

        if (udpTimerTask != null) {
            udpTimerTask.cancel();
        }

        udpTimerTask = new UdpTimerTask();
        // First tick after 100 ms, then one every 1000 ms; any earlier task is cancelled first so
        // only one task keeps sending.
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
            // Read once into a local so the null check and both sends use the same connecter even
            // if close() nulls the field meanwhile.
            MultiUdpConnecter connecter = udpConnecter;
            // 每10次关闭连接一次,下一轮重新打开
            if (repeadCount>0 && repeadCount%10==0) {
                // Trace: the tick seeing count 10 closes and nulls the connecter; the tick seeing
                // 11 finds it null and calls startUdpConn, which builds a new connecter, replaces
                // this task with a fresh one on the same Timer and opens it in the background.
                close();
            } else if (connecter != null) {
                connecter.send(data, addr);
                connecter.sendBroadcast(data);
            } else {
                startUdpConn(maxRepeatCount, data, udpConnectionListener);
            }
            repeadCount++;
            if (repeadCount > maxRepeatCount) {
                if (udpConnectionListener != null) {
                    udpConnectionListener.onFail(ErrCode.comErr, "time out");
                }
                // stopTimer cancels the Timer itself, so a later startUdpTimer must create a new
                // one.
                stopTimer();
            }
        }
    }

}
