/*
 * Runs LAN messaging over one DatagramSocket. open starts a ReceiveThread that receives datagrams,
 * drops a four-character prefix, parses the rest as XML and passes the first ctl element and the
 * sender address to the registered listener. send and sendBroadcast put the same four-space prefix
 * before the payload and send each packet on a new thread. The broadcast goes to port 2375 at an
 * address taken from the iot.lan.host system property or derived from the Wi-Fi DHCP address and
 * netmask. The socket, the loop flag and the listener are shared by the caller's thread, the
 * receive thread and the send threads.
 */
package com.elnolor.ecosphere.engine.udp;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.elnolor.ecosphere.util.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class UdpConnection {
    private final String LOG_TAG = "hjy-UdpConnection";
    /**
     * Used only as the destination port of broadcasts; the socket itself binds to any free local
     * port through new DatagramSocket().
     */
    private final int UDP_PORT = 2375;
    /**
     * Four spaces are put before every sent payload and skipped on every received packet; its
     * length, 4, is the offset used when decoding.
     */
    private final String REVERSED_DATA = "    ";

    private Context context;
    @SuppressWarnings("unused")
    private Thread receivThread;
    private DatagramSocket udpSocket;
    private XmlHelper xmlHelper;
    /**
     * volatile, so a close() on another thread is seen by the receive loop.
     */
    private volatile boolean reciveSwitcher;

    private UdpConnectionListener udpConnectionListener;

    /**
     * 接收处理线程
     */
    class ReceiveThread implements Runnable {

        @Override
        public void run() {

            // The flag is checked only between receives; close() closes the socket, which ends a
            // pending receive().
            while (reciveSwitcher) {

                // Lets an interrupt end the loop at the top of an iteration.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }

                if (udpSocket != null) {

                    try {
                        // The 1024-byte buffer caps each datagram: receive() truncates longer
                        // payloads, and packet.getLength() reports only the bytes kept.
                        byte[] buffer = new byte[1024];
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

                        udpSocket.receive(packet);

                        // 去除接收到的内容前面的空格
                        String contentStr = new String(buffer, REVERSED_DATA.length(), packet.getLength()
                                - REVERSED_DATA.length());

                        // 数据包里面的document
                        Document parsedDocument = xmlHelper.createDocument(contentStr);

                        if (udpConnectionListener != null) {

                            // 获取Document的ctl节点
                            Document ctlDocument = xmlHelper.getCtlDoc(parsedDocument);

                            udpConnectionListener.onDataReceive(ctlDocument, packet.getSocketAddress());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        }

    }

    /**
     * 
     * 对外回调<br>
     * 当收到soc的信息时调用此<br>
     */
    public interface UdpConnectionListener {
        public void onDataReceive(Document data, SocketAddress remoteAddr);
    }

    /**
     * XmlHelper and the socket share one try block, so if XmlHelper construction fails the socket
     * is not created either and stays null.
     */
    public UdpConnection(Context context) {
        this.context = context;
        try {
            xmlHelper = new XmlHelper();
            udpSocket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    public void open() {

        // Replaces a socket that close() has closed, so the connection can be opened again.
        if (udpSocket == null || udpSocket.isClosed()) {
            try {
                udpSocket = new DatagramSocket();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        reciveSwitcher = true;
        // Each call starts another thread; two calls to open() without a close() in between leave
        // two receive loops reading the same socket.
        receivThread = new Thread(new ReceiveThread());
        receivThread.start();
        LogUtil.i(LOG_TAG, "....UdpConnection open");
    }

    /**
     * Clears the flag and closes the socket, which ends the pending receive(); open() creates a new
     * socket if needed.
     */
    public void close() {
        reciveSwitcher = false;
        if (udpSocket != null) {
            udpSocket.close();
        }
        LogUtil.i(LOG_TAG, "....UdpConnection close");
    }

    public void send(String sendData, SocketAddress remoteAddr) {
        LogUtil.i(LOG_TAG, "send data:" + sendData);
        if (sendData == null || "".equals(sendData)) {
            LogUtil.w(LOG_TAG, "^^^^^  no data to send");
            return;
        }

        if (udpSocket == null) {
            LogUtil.w(LOG_TAG, "^^^^^^^^ null udpSocket can not send");
            return;
        }

        // Encoded with the platform default charset; the four leading spaces are the prefix the
        // receiver skips.
        byte[] sendbuffer = (REVERSED_DATA + sendData).getBytes();
        final DatagramPacket packet = new DatagramPacket(sendbuffer, sendbuffer.length);

        // A null remoteAddr makes setSocketAddress throw IllegalArgumentException on the caller's
        // thread.
        packet.setSocketAddress(remoteAddr);

        // send returns before the datagram goes out, and an IOException on the sending thread is
        // only printed.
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

    public void sendBroadcast(String sendData) {
        LogUtil.i(LOG_TAG, "send data:" + sendData);
        if (sendData == null || "".equals(sendData)) {
            LogUtil.w(LOG_TAG, "^^^^^  no data to send");
            return;
        }

        if (udpSocket == null) {
            LogUtil.w(LOG_TAG, "^^^^^^^^ null udpSocket can not send");
            return;
        }

        byte[] sendbuffer = (REVERSED_DATA + sendData).getBytes();
        final DatagramPacket packet = new DatagramPacket(sendbuffer, sendbuffer.length);

        InetSocketAddress socketAddress = null;
        try {
            // A null address from getBroadCastAddress leaves socketAddress null.
            InetAddress broadCastAddress = getBroadCastAddress();
            if (broadCastAddress != null) {
                socketAddress = new InetSocketAddress(broadCastAddress, UDP_PORT);
            }
        } catch (UnknownHostException e) {

            e.printStackTrace();
        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (socketAddress != null) {
            packet.setSocketAddress(socketAddress);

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

        } else {
            LogUtil.w(LOG_TAG, "^^^^^^^^get InetSocketAddress failed!");
        }

    }

    /**
     * 
     * description 得到广播地址<br>
     */

    private InetAddress getBroadCastAddress() throws UnknownHostException {
        // When the iot.lan.host system property is set, it replaces the Wi-Fi lookup and is
        // resolved as a host name or an address literal.
        if (System.getProperty("iot.lan.host") != null) return InetAddress.getByName(System.getProperty("iot.lan.host"));

        WifiManager myWifiManager = (WifiManager) (context.getSystemService(Context.WIFI_SERVICE));
        DhcpInfo myDhcpInfo = myWifiManager.getDhcpInfo();
        if (myDhcpInfo == null) {
            LogUtil.e("wifiAddress", "can't access wifi info");
            return null;
        }
        int broadcast = (myDhcpInfo.ipAddress & myDhcpInfo.netmask) | ~myDhcpInfo.netmask;
        byte[] quads = intToByteIp(broadcast);

        return InetAddress.getByAddress(quads);
    }

    /**
     * int IP转化为byte[]
     */

    private byte[] intToByteIp(int ip) {
        // Takes the lowest byte first, matching a layout in which the first address octet is the
        // low byte; e.g. 0xFF01A8C0 gives {0xC0, 0xA8, 0x01, 0xFF}, which is 192.168.1.255.
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            int offset = k * 8;
            quads[k] = (byte) ((ip >> offset) & 0xff);
        }
        return quads;
    }

    /**
     * Only one listener is kept; registering again replaces it, and the receive thread reads the
     * field anew for each packet.
     */
    public void registerUdpConnectionListener(UdpConnectionListener listener) {
        udpConnectionListener = listener;
    }

    public void unregisterUdpConnectionListener() {
        udpConnectionListener = null;
    }
}
