/*
 * Sends and receives XML text as UDP datagrams, each prefixed by four reserved bytes. open starts
 * a ReceiveThread that blocks on the shared socket, strips the prefix, parses the rest and hands
 * the first ctl element with the sender's address to the registered listener. close clears
 * reciveSwitcher and closes the socket to end that loop. send targets a given address, and
 * sendBroadcast targets port 2375 on the address from getBroadCastAddress. Both transmit from a
 * short-lived thread on the same socket, so replies arrive at its local port.
 */
package com.elnolor.lib_iot_client.smartconfig.localNet_config;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.elnolor.lib_iot_client.util.SLog;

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
	private final int UDP_PORT = 2375; // udp port
	/**
	 * Four spaces put before every outgoing payload and skipped on receipt; a packet needs at
	 * least these 4 bytes to be parsed.
	 */
	private final String REVERSED_DATA = "    ";	// reserved four byte
	
	/**
	 * Written by open and close and read by the receive loop; volatile makes the loop see the
	 * change.
	 */
	private volatile boolean reciveSwitcher;
	
	private Context context;
	private DatagramSocket udpSocket;
	private UdpConnectionListener udpConnectionListener;
	private Thread receivThread;
	private XmlHelper xmlHelper;
	
	public UdpConnection(Context context) {
		this.context = context;
		try {
			xmlHelper = new XmlHelper();
			// Binds to any free local port; replies to a broadcast come back to this port.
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
		// A closed socket cannot be reused, so a new one is bound; each call also starts another
		// receive thread.
		if(udpSocket == null || udpSocket.isClosed()) {
			try {
				udpSocket = new DatagramSocket();
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
		reciveSwitcher = true;
		receivThread = new Thread(new ReceiveThread());
		receivThread.start();
		
		SLog.i(LOG_TAG, "....UdpConnection open");
	}
	
	/**
	 * Clears the flag and closes the socket, which ends the pending receive() so the thread exits.
	 * open() creates a new socket if needed.
	 */
	public void close() {
		reciveSwitcher = false;
		if(udpSocket != null) {
			udpSocket.close();
		}
		SLog.i(LOG_TAG, "....UdpConnection close");
	}
	
	class ReceiveThread implements Runnable {
		
		@Override  
	    public void run()
	    {  
	        byte[] recMessage;   
	        
	        while(reciveSwitcher && !Thread.currentThread().isInterrupted())  
	        {  
	            if(udpSocket != null)
	            {  
	                // Datagrams longer than 1024 bytes are cut to the buffer size, so at most 1020
	                // bytes of XML reach the parser.
	                recMessage = new byte[1024];  
	                DatagramPacket datagramPacket = new DatagramPacket(recMessage, recMessage.length);  
	                try   
	                {  
	                	udpSocket.receive(datagramPacket);
	                	if(datagramPacket.getLength() < REVERSED_DATA.length()) {
	                		SLog.w(LOG_TAG, "^^^^^ received packet too short");
	                		continue;
	                	}
	                	
	                	// Decodes with the platform default charset after the 4 prefix bytes: a
	                	// 104-byte packet yields 100 bytes of XML text.
	                	Document recDoc = xmlHelper.createDocument(new String(recMessage, REVERSED_DATA.length(), datagramPacket.getLength() - REVERSED_DATA.length()));
	                	if(udpConnectionListener != null) {
	                		// ctlDoc is null when the reply has no ctl element, and the listener
	                		// is still called.
	                		Document ctlDoc = xmlHelper.getCtlDoc(recDoc);
	                		udpConnectionListener.onDataReceive(ctlDoc, datagramPacket.getSocketAddress());
	                	}                	
	                }    
	                catch (IOException e)   
	                {  
	                	// Once close runs, receive throws here and the loop then sees the cleared
	                	// flag. A parse error drops only that packet and the loop goes on.
	                	e.printStackTrace();
	                } catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					}  
	                   
	           
	            }  
	        }  
	    }  

	}
	
	
	public void send(String sendData, final SocketAddress address) {
		SLog.i(LOG_TAG, "send data:"+sendData);
		if ((sendData != null) && (!"".equals(sendData))) {
			if(udpSocket == null) {
				SLog.w(LOG_TAG, "^^^^^^^^ null udpSocket can not send");
				return;
			}
			
			byte[] buf;
			// Encoded with the platform default charset; the four spaces come first, matching the
			// offset used on receipt.
			buf = (REVERSED_DATA+sendData).getBytes();
			final DatagramPacket packet = new DatagramPacket(buf, buf.length);
			packet.setSocketAddress(address);
			
			// The send runs on a new thread, so this method returns before the packet leaves and
			// send errors are only printed.
			Thread sendThread = new Thread(new Runnable() {  
		           @Override  
		    	   public void run() {
		        	   try   
		        	   {  
		        		   	udpSocket.send(packet);  
		        		                      
		        	   }    
		        	   catch (IOException e)   
		        	   {  
		        		   e.printStackTrace();
		        	   }   
		           }
			}); 
			sendThread.start();
			
		} else {
			SLog.w(LOG_TAG, "^^^^^  no data to send");
		}
	}
	
	public void sendBroadcast(String sendData) {
		SLog.i(LOG_TAG, "send data:"+sendData);
		if ((sendData != null) && (!"".equals(sendData))) {
			if(udpSocket == null) {
				SLog.w(LOG_TAG, "^^^^^^^^ null udpSocket can not send");
				return;
			}
			byte[] buf;
			buf = (REVERSED_DATA+sendData).getBytes();
			final DatagramPacket packet = new DatagramPacket(buf, buf.length);
			
			InetSocketAddress address = null;
			try {
				InetAddress broadcastAddress = getBroadCastAddress();
				if(broadcastAddress != null) {
					address = new InetSocketAddress(broadcastAddress, UDP_PORT);
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			// No address when Wi-Fi DHCP info is missing or the host name fails to resolve;
			// nothing is sent then.
			if(address == null) {
				SLog.w(LOG_TAG, "^^^^^^^^get InetSocketAddress failed!");
				return;
			}
			packet.setSocketAddress(address);
			
			Thread sendThread = new Thread(new Runnable() {  
		           @Override  
		    	   public void run() {
		        	   try   
		        	   {  
		        		   	udpSocket.send(packet);  
		        		                      
		        	   }    
		        	   catch (IOException e)   
		        	   {  
		        		   e.printStackTrace();
		        	   }   
		           }
			}); 
			sendThread.start();
			} else {
			SLog.w(LOG_TAG, "^^^^^  no data to send");
		}
	}
	
	 @SuppressWarnings("deprecation")
	 private InetAddress getBroadCastAddress() throws UnknownHostException {  
        // When the system property iot.lan.host is set, it replaces the computed broadcast
        // address.
        if (System.getProperty("iot.lan.host") != null) return InetAddress.getByName(System.getProperty("iot.lan.host"));
	   
	        WifiManager myWifiManager = (WifiManager) context.
	    getSystemService(Context.WIFI_SERVICE);    
	        DhcpInfo myDhcpInfo = myWifiManager.getDhcpInfo();   
	        if(myDhcpInfo == null)   
	        {  
	            Log.e("wifiAddress", "can't access wifi info");  
	            return null;  
	        }  
	        int broadCastAddr = (myDhcpInfo.ipAddress & myDhcpInfo.netmask)|~myDhcpInfo.netmask;
	        byte[] quads = intToByteIp(broadCastAddr);   
	        return InetAddress.getByAddress(quads);   
	}   
	   
	private byte[] intToByteIp(int ip){   //将10进制的IP值转换为4个字节的数组  
	        byte[] rslt = new byte[4];   
	        for(int i =0; i < 4; i++){    
	        	// Byte i takes bits i*8 to i*8+7, so the lowest byte of the int becomes the first
	        	// octet.
	        	rslt[i] = (byte)((ip>>(i*8)) & 0xFF);
	        }     
	        return rslt;   
	}

    public void registerUdpConnectionListener(UdpConnectionListener listener) {
    	// Only one listener is held; a new registration replaces the previous one.
    	this.udpConnectionListener = listener;
    }
    
    public void unregisterUdpConnectionListener() {
    	this.udpConnectionListener = null;
    }
    
    public static interface UdpConnectionListener {
    	public void onDataReceive(Document dataDoc, SocketAddress recAddress);
    }
}
