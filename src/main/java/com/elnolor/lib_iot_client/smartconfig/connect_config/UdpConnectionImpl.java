/*
 * Sends prepared datagram lists over a broadcast-enabled UDP socket from a background thread until
 * told to stop. sendDivs stores the lists, and start opens a socket if needed and launches
 * ConfigTask. That task walks every packet of every list in order, pausing a few milliseconds
 * between packets, and repeats the whole set. stop clears the volatile flag, waits for the thread
 * to exit, and only then closes the socket, so no send runs on a closed socket.
 */
package com.elnolor.lib_iot_client.smartconfig.connect_config;

import android.util.Log;

import com.elnolor.lib_iot_client.util.SLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;

public class UdpConnectionImpl {
    private final String TAG= "rvd-UdpConnectionImpl";
    private String ip;
    private int port;
    private DatagramSocket udpSocket=null;
    private SocketAddress socketAddress;
    private DatagramPacket sendingPacket;
    Thread task;
    /**
     * Volatile because start and stop write it on the caller's thread while the sending thread
     * polls it.
     */
    private volatile boolean smartCofigSwither=false;
    /**
     * ConfigTask overwrites this on each pass with 4, 5 or 6 milliseconds.
     */
    private int byteDelay = 1;
    private  int  SHORT_DELAY =4;
    private  int  MIDDLE_DELAY =5;
    private  int  LONG_DELAY =6;
    private ArrayList<DatagramPacket> sendingDiv;
    private ArrayList<ArrayList<DatagramPacket>> sendingDivs;

    public UdpConnectionImpl(String ip, int port )  {
            sendingDiv = new ArrayList<>();
            sendingDivs = new ArrayList<>();
            try {
                // If creating the socket fails, the exception is only printed and udpSocket stays
                // null; start creates a socket again in that case.
                udpSocket = new DatagramSocket();

                udpSocket.setBroadcast(true);
                socketAddress = new InetSocketAddress(ip, port);
                this.ip=ip;
                this.port=port;
            } catch (SocketException e) {
                e.printStackTrace();
            }
    }

    public void start(){
        // A second start while sending is already running is ignored.
        if(!smartCofigSwither) {
            if(udpSocket==null||udpSocket.isClosed()){
                try {
                    udpSocket = new DatagramSocket();
                    udpSocket.setBroadcast(true);
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            }
            smartCofigSwither = true;
            // A Thread can be started only once; stop sets task to null so the next start builds a
            // new thread.
            if(task==null){
                task = new Thread(new ConfigTask());
            }
            task.start();
        }
    }

    public void stop(){
        smartCofigSwither=false;
        if(task!=null){
            try {
                // Waits for the loop to see the cleared flag, at most one send and one sleep
                // later, before the socket is closed below.
                task.join();
            } catch (InterruptedException e) {
                // Restores the interrupt status instead of dropping it.
                Thread.currentThread().interrupt();
            }
        }
        task=null;
        udpSocket.close();
    }

    public void send(byte[] msg){
        SLog.i(TAG,"send length :"+msg.length);
        sendingPacket = new DatagramPacket(msg, msg.length);
        sendingPacket.setSocketAddress(socketAddress);
    }

    public void send(ArrayList<DatagramPacket> msg){
        sendingDiv=msg;
    }

    public void sendDivs(ArrayList<ArrayList<DatagramPacket>> divs){
        sendingDivs=divs;
    }

    public void sendDivs(ArrayList<ArrayList<DatagramPacket>> divs,int byteDelay){
        sendingDivs = divs;
    }

    class ConfigTask implements Runnable{
        final int CONFIG_DELAY = 200;
        boolean isRunning = false;
        int loop = 0;
        @Override
        public void run() {
            Log.i(TAG, "+++++++ConfigTask Start+++++++");

            while (smartCofigSwither) {
                isRunning = true;
                // 每轮依次使用短、中、长三种包间隔
                int res = loop % 3;
                Log.i(TAG, "*************loop=" + loop+"  res="+res);
                switch (res)
                {
                    case 0:
                    {
                        byteDelay =SHORT_DELAY;
                        break;
                    }
                    case 1:
                    {
                        byteDelay =MIDDLE_DELAY;
                        break;
                    }
                    case 2:
                    {
                        byteDelay =LONG_DELAY;
                        break;
                    }
                    default:
                    {

                        break;
                    }
                }
                Log.i(TAG, "++++++++++config start++++++++++");
                // Each pass sends every packet of every list in the order SmartConfiger built
                // them.
                for (ArrayList<DatagramPacket> divs : sendingDivs) {
                    for (DatagramPacket dgPack : divs) {
                        // Leaves only the inner loop; each remaining list stops at its first
                        // packet, and the while condition then ends the thread.
                        if (!smartCofigSwither) break;
                        try {
                            udpSocket.send(dgPack);
                            try {
                                Thread.sleep(byteDelay);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        } catch (IOException e) {
                            // A failed send is printed and skipped, and the loop goes on with the
                            // next packet.
                            e.printStackTrace();
                        }
                    }
                }
                loop++;
            }
            isRunning = false;
            Log.i(TAG, "+++++++ConfigTask Stop+++++++");

        }
    }

}
