/*
 * Opens a MulticastSocket that joins a group and feeds received datagrams to a listener, and sends
 * payloads either to a given address or to the Wi-Fi subnet broadcast address. open() does its
 * work on a background thread: it searches upward from port 30000 for a free port, then binds,
 * joins the group and starts one receive loop. The opening flag and openGeneration, both guarded
 * by the instance lock, let close() cancel an open that is still searching. Each send runs on its
 * own short-lived thread. If no socket exists yet, a send only triggers open() and drops that
 * payload.
 */
package com.elnolor.lib_iot_client.smartconfigv2.udpconnecter;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.elnolor.lib_iot_client.smartconfigv2.UdpConnectionListener;
import com.elnolor.lib_iot_client.util.SLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * 组播/广播 UDP 连接
 */

public class MultiUdpConnecter {

    private final String LOG_TAG = "abc-UdpConnecter";
    private final String REVERSED_DATA = "    ";//头部4个保留字节
    private boolean reciveSwitcher;// 接收方法标志,false时不接收数据
    private Thread receivThread;
    private UdpConnectionListener udpConnectionListener;
    private Context context;
    private MulticastSocket udpSocket;
    private boolean opening;// a background open is in progress
    /**
     * A background open records the value at its start and builds nothing if close() has changed
     * it by the time the port search ends.
     */
    private int openGeneration;// incremented by close(), so an open started earlier is discarded

    /**
     * getUnUsingPort increments before testing, so the first port tried is 30001.
     */
    private int targetPort = 30000;

    public MultiUdpConnecter(Context context) {
        this.context = context;
    }

    public void open() {
        iniSocket();
        SLog.i(LOG_TAG, "....UdpConnection open");
    }

    private void iniSocket() {
        final int generation;
        synchronized (this) {
            // A second open() while one is still searching returns at once, so repeated sends on a
            // null socket start only one background open.
            if (opening) {
                return;
            }
            opening = true;
            generation = openGeneration;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress receiveAddress = InetAddress.getByName(System.getProperty("iot.lan.host", "226.1.1.1"));
                    int startPort = targetPort;
                    // May sleep 150 ms per busy port, which is why this runs outside the lock and
                    // why close() can happen during it.
                    int port = getUnUsingPort(startPort);
                    SLog.i(LOG_TAG, "port:" + port);
                    synchronized (MultiUdpConnecter.this) {
                        // close() was called during the port search: this open is discarded.
                        if (generation != openGeneration) {
                            return;
                        }
                        udpSocket = new MulticastSocket(port);
                        if (receiveAddress.isMulticastAddress()) udpSocket.joinGroup(receiveAddress);
                        udpSocket.setLoopbackMode(false); //启用本地环回
                        reciveSwitcher = true;
                        // Reuses a receive loop that is still running, so a reopen does not start
                        // a second reader on the same object.
                        if (receivThread == null || !receivThread.isAlive()) {
                            receivThread = new Thread(new ReceiveThread());
                        }

                        if (receivThread != null && !receivThread.isAlive()) {
                            receivThread.start();
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    synchronized (MultiUdpConnecter.this) {
                        // If close() ran meanwhile it has already cleared opening and may have let
                        // a newer open set it again, so only the open that still matches the
                        // generation clears the flag.
                        if (generation == openGeneration) {
                            opening = false;
                        }
                    }
                }

            }
        }).start();
    }

    public synchronized void close() {
        // Bumping the generation discards any open still in its port search.
        openGeneration++;
        opening = false;
        reciveSwitcher = false;
        if (udpSocket != null) {
            // Closing the socket makes a receive() blocked in ReceiveThread throw, so the loop can
            // see reciveSwitcher as false and end.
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
            Log.w(LOG_TAG, "^^^^^  no data to send");
            return;
        }

        // This payload is dropped; the caller is expected to send again once the background open
        // has created the socket.
        if (udpSocket == null) {
            Log.w(LOG_TAG, "^^^^^^^^ null udpSocket can not send MultiUdpConnecter");
            open();
            return;
        }

        final DatagramPacket packet = new DatagramPacket(data, data.length);
        packet.setSocketAddress(addr);

        // The send runs on a new thread, so the caller, such as a timer thread, does not block on
        // network I/O.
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

    public void sendBroadcast(final byte[] data) {
        SLog.i(LOG_TAG, "sendBroadcast data:" + new String(data));
        if (data == null || "".equals(data)) {
            Log.w(LOG_TAG, "^^^^^ sendBroadcast no data to send");
            return;
        }
        if (udpSocket == null) {
            Log.w(LOG_TAG, "^^^^^^^^ sendBroadcast null udpSocket can not send");
            open();
            return;
        }

        final DatagramPacket packet = new DatagramPacket(data, data.length);
        SocketAddress addr = null;
        try {
            // Port 2375 on the address from getBroadCastAddress.
            addr = new InetSocketAddress(getBroadCastAddress(), 2375);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        if (addr == null) {
            Log.w(LOG_TAG, "^^^^^^^^sendBroadcast get InetSocketAddress failed!");
            return;
        }
        packet.setSocketAddress(addr);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    udpSocket.send(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * 获得广播地址
     *
     * @return
     * @throws UnknownHostException
     */
    private InetAddress getBroadCastAddress() throws UnknownHostException {
        // The iot.lan.host property, when set, replaces the computed broadcast address.
        if (System.getProperty("iot.lan.host") != null) return InetAddress.getByName(System.getProperty("iot.lan.host"));
        WifiManager mWifiManager = (WifiManager)context.getSystemService(context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
        if (dhcpInfo == null) {
            Log.e("wifiAddress","can't access wifi info");
            return null;
        }
        int ipAddress = dhcpInfo.ipAddress;
        int netmask = dhcpInfo.netmask;
        ipAddress = ipAddress & netmask;
        ipAddress = ipAddress | (~netmask);
        return InetAddress.getByAddress(intToByteIp(ipAddress));
    }

    /**
     * int to 4 bytes ip array
     * @param i: 32 bit int
     * @return
     */
    private byte[] intToByteIp(int i) {
        byte[] netByte = new byte[4];
        for(int k=0;k<4;k++) {
            // Byte 0 takes the lowest 8 bits, so an int whose low byte holds the first octet, as
            // in Android's DhcpInfo fields, comes out in dotted order.
            netByte[k] = (byte) ((i >> (k * 8)) & 0xFF);
        }
        return netByte;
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
            // reciveSwitcher is the only exit: an exception in receive is printed and the loop
            // tries again.
            while (reciveSwitcher) {
                if (udpSocket != null) {
                    byte[] recvBuff = new byte[1024];// 接收缓冲buffer

                    DatagramPacket receivePacket = new DatagramPacket(recvBuff, recvBuff.length);// 新建数据报
                    try {
                        udpSocket.receive(receivePacket);
                        // Datagrams shorter than the 4-byte reserved header are skipped without a
                        // callback.
                        if (receivePacket.getLength() < 4) {
                            continue;
                        }
                        // Decodes the bytes after the header with the platform default charset;
                        // datagrams over 1024 bytes arrive truncated to the buffer.
                        String testData = new String(recvBuff, 4, receivePacket.getLength()-4); //去掉保留字节
                        SLog.i(LOG_TAG, "rev data:" + testData);
                        // The field is read for each packet, so unregistering stops callbacks for
                        // later packets.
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

    private int getUnUsingPort(int startPort) {
        while (true) {
            startPort++;
            try {
                // Loops until a port passes, with no upper bound.
                if (isPortAvailable(startPort)) {
                    return startPort;
                }
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void bindPort(String host, int port) throws Exception {
        Socket s = new Socket();
        s.bind(new InetSocketAddress(host, port));
        s.close();
    }

    /**
     * A port counts as free only if TCP sockets can bind it both on the wildcard address and on
     * the local host address; any exception means busy.
     */
    public boolean isPortAvailable(int port) {
        try {
            bindPort("0.0.0.0", port);
            bindPort(InetAddress.getLocalHost().getHostAddress(), port);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
