/*
 * Repeatedly sends groups of prepared UDP packets from a background thread through a
 * broadcast-enabled socket. The constructor opens an unbound socket and stores the target address.
 * start() swaps in a socket bound to local port 6666 and launches ConfigTask once. The task walks
 * the list set by sendDivs, pausing between packets, until stop() clears the shared volatile flag,
 * joins the thread and closes the socket.
 */
package com.elnolor.ecosphere.smartconfiger;

import com.elnolor.ecosphere.util.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;

public class UdpConnectionImpl {
    private final String LOG_TAG = "hjy-UdpConnectionImpl";

    private String ip;
    private int port;
    private DatagramSocket udpSocket = null;
    private SocketAddress socketAddress;
    private DatagramPacket sendingPacket;
    /**
     * Shared between callers and the sending thread; volatile so the loop sees stop() clear it
     * before its next packet.
     */
    private volatile boolean smartCofigSwither = false;
    /**
     * Pause in milliseconds after each packet; the loop rewrites it at the start of every pass.
     */
    private int byteDelay = 1;
    private int SHORT_DELAY = 4;
    private int MIDDLE_DELAY = 5;
    private int LONG_DELAY = 6;
    Thread task;

    private ArrayList<DatagramPacket> sendingDiv = new ArrayList<DatagramPacket>();
    private ArrayList<ArrayList<DatagramPacket>> sendingDivs = new ArrayList<ArrayList<DatagramPacket>>();

    public UdpConnectionImpl(String ip, int port) {
        try {
            udpSocket = new DatagramSocket();
            udpSocket.setBroadcast(true);
            socketAddress = new InetSocketAddress(ip, port);
            this.ip = ip;
            this.port = port;
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        try {
            // The bound socket is created before the old one is closed, so if port 6666 is taken
            // the exception leaves the earlier socket in place.
            DatagramSocket boundSocket = new DatagramSocket(6666);
            if (udpSocket != null) {
                udpSocket.close();
            }
            udpSocket = boundSocket;
            udpSocket.setBroadcast(true);
            socketAddress = new InetSocketAddress(ip, port);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // A second start while running only swaps the socket; no second thread is started.
        if (!smartCofigSwither) {
            smartCofigSwither = true;
            // A Thread can be started only once; stop() nulls task so the next start builds a
            // fresh one.
            if (task == null) {
                task = new Thread(new ConfigTask());
            }
            task.start();
        }
    }

    /**
     * Clears the flag and waits for the loop to end, so a following start cannot run beside it.
     */
    public void stop() {
        smartCofigSwither = false;
        if (task != null) {
            try {
                task.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        task = null;
        udpSocket.close();
    }

    public void send(byte[] bytes) {
        sendingPacket = new DatagramPacket(bytes, bytes.length);
        sendingPacket.setSocketAddress(socketAddress);
    }

    public void send(ArrayList<DatagramPacket> packets) {
        // Replaces the reference without copying, so later changes the caller makes to the list
        // are what gets used.
        sendingDiv = packets;
    }

    public void sendDivs(ArrayList<ArrayList<DatagramPacket>> packetsArray) {
        sendingDivs = packetsArray;
    }

    public void sendDivs(ArrayList<ArrayList<DatagramPacket>> packetsArray, int delay) {
        sendingDivs = packetsArray;
    }

    class ConfigTask implements Runnable {
        final int CONFIG_DELAY = 200;
        boolean isRunning = false;
        int loop = 0;

        @Override
        public void run() {
            LogUtil.i(LOG_TAG, "+++++++ConfigTask Start+++++++");
            while (smartCofigSwither) {
                isRunning = true;
                // The pace rotates each pass: loop 0 uses 4 ms, 1 uses 5 ms, 2 uses 6 ms, and 3
                // starts again at 4 ms.
                int res = loop % 3;
                LogUtil.i(LOG_TAG, "*************loop=" + loop + "  res=" + res);
                switch (res) {
                    case 0:
                        byteDelay = SHORT_DELAY;
                        break;
                    case 1:
                        byteDelay = MIDDLE_DELAY;
                        break;
                    case 2:
                        byteDelay = LONG_DELAY;
                        break;
                }
                LogUtil.i(LOG_TAG, "++++++++++config start++++++++++");

                // The group list is read once per pass, so a list swapped in by sendDivs takes
                // effect on the next pass.
                for (ArrayList<DatagramPacket> sendingDiv1 : sendingDivs) {
                    for (DatagramPacket anSendingDiv1 : sendingDiv1) {
                        // Only leaves the inner loop; each remaining group then breaks at once and
                        // the while condition ends the task.
                        if (!smartCofigSwither) break;
                        try {
                            udpSocket.send(anSendingDiv1);
                            try {
                                Thread.sleep(byteDelay);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                loop++;
            }
            isRunning = false;
            LogUtil.i(LOG_TAG, "+++++++ConfigTask Stop+++++++");
        }
    }

}
