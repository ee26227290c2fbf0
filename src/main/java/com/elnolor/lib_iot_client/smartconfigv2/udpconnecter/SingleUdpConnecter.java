/*
 * Unicast UDP endpoint: open() binds a DatagramSocket on a system-chosen port and starts a receive
 * thread that passes each datagram, minus its 4-byte reserved header, to the registered listener.
 * send() posts a payload to a given address on a fresh thread. close() stops the loop and closes
 * the socket. Replies come back to the same socket that sent, so the listener sees responses to
 * send().
 */
package com.elnolor.lib_iot_client.smartconfigv2.udpconnecter;

import android.content.Context;

import com.elnolor.lib_iot_client.smartconfigv2.UdpConnectionListener;
import com.elnolor.lib_iot_client.util.SLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * 单播 UDP 连接
 */

public class SingleUdpConnecter {

    private final String LOG_TAG = "abc-UdpConnecter";
    private final String REVERSED_DATA = "    ";//头部4个保留字节
    private DatagramSocket udpSocket;
    private boolean reciveSwitcher;// 接收方法标志,false时不接收数据
    private Thread receivThread;
    private UdpConnectionListener udpConnectionListener;
    private Context context;

    public SingleUdpConnecter(Context context) {
        this.context = context;
    }

    public void open() {
        try {
            // No port is given, so the system picks a free local port.
            udpSocket = new DatagramSocket();
            reciveSwitcher = true;
            // Each open() starts a new receive thread without checking for an earlier one.
            receivThread = new Thread(new ReceiveThread());
            receivThread.start();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        SLog.i(LOG_TAG, "....UdpConnection open");
    }

    public void close() {
        reciveSwitcher = false;
        if (udpSocket != null) {
            // Closing the socket makes a blocked receive() throw, letting ReceiveThread check
            // reciveSwitcher and exit.
            udpSocket.close();
        }
        if (receivThread != null) {
            receivThread.interrupt();
            receivThread = null;
        }
        SLog.i(LOG_TAG, "....UdpConnection close");
    }

    // 发送数据
    public void send(final byte[] data, final SocketAddress addr) {
        SLog.i(LOG_TAG, "^^^^^ send data:" + new String(data));

        if (data == null || "".equals(data)) {
            SLog.w(LOG_TAG, "^^^^^  no data to send");
            return;
        }

        // open() here is synchronous, so this payload is dropped but the next send finds a socket.
        if (udpSocket == null) {
            SLog.w(LOG_TAG, "^^^^^^^^ null udpSocket can not send SingleUdpConnecter");
            open();
            return;
        }

        final DatagramPacket packet = new DatagramPacket(data, data.length);
        packet.setSocketAddress(addr);

        // Runs the blocking send on its own thread, so the caller does not wait on the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    udpSocket.send(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 注册监听器
     *
     * @param udpConnectionListener 回调
     */
    public void registerUdpConnectionListener(UdpConnectionListener udpConnectionListener) {
        this.udpConnectionListener = udpConnectionListener;
    }

    public void unregisterUdpConnectionListener() {
        this.udpConnectionListener = null;
    }

    // 接收线程
    class ReceiveThread implements Runnable {
        public void run() {
            while (reciveSwitcher) {
                // An exception from receive is only printed; the loop ends only when
                // reciveSwitcher becomes false.
                if (udpSocket != null) {
                    byte[] recvBuff = new byte[1024];// 接收缓冲buffer

                    DatagramPacket receivePacket = new DatagramPacket(recvBuff, recvBuff.length);// 新建数据报
                    try {
                        udpSocket.receive(receivePacket);
                        // Datagrams shorter than the 4-byte header carry no body and are skipped.
                        if (receivePacket.getLength() < 4) {
                            continue;
                        }
                        // Decodes with the platform default charset; any datagram longer than 1024
                        // bytes is cut to the buffer size.
                        String testData = new String(recvBuff, 4, receivePacket.getLength()-4); //去掉保留字节
                        SLog.i(LOG_TAG, "rev data:" + testData);
                        if (udpConnectionListener != null) {
                            udpConnectionListener.onDataReceive(testData, receivePacket.getSocketAddress());
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

}
