/*
 * Broadcasts a device-info request on the local network and passes each parsed reply to one
 * UdpClientListener. The constructor registers a forwarding listener on its UdpConnection, so
 * replies reach onReceiveData on the connection's receive thread. getDeviceInfo builds a ctl
 * request and nests a copy under an su root. It then serializes the result with toStringFromDoc
 * and broadcasts it. open must run before replies can be read.
 */
package com.elnolor.lib_iot_client.smartconfig.localNet_config;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.net.SocketAddress;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UdpClient {
	private final String LOG_TAG = "zmx-UdpClient";
	
	private XmlHelper xmlHelper = null;
	private UdpClientListener udpClientListener = null;
	
	private UdpConnection udpConnection;
	
	public UdpClient(Context context, UdpClientListener listener) {
		try {
			xmlHelper = new XmlHelper();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		this.udpClientListener = listener;
		udpConnection = new UdpConnection(context);
		
		udpConnection.registerUdpConnectionListener(new UdpConnection.UdpConnectionListener() {
			
			@Override
			public void onDataReceive(Document dataDoc, SocketAddress recAddress) {
				if(udpClientListener != null) {
					udpClientListener.onReceiveData(dataDoc, recAddress);
				}
			}
		});
	}
	
	
	public void open() {
		if(udpConnection != null) {
			udpConnection.open();
			Log.i(LOG_TAG, "....UdpClient open");
		}
	}
	
	public void close() {
		if(udpConnection != null) {
			udpConnection.close();
			Log.i(LOG_TAG, "....UdpClient close");
		}
	}
	
	public void getDeviceInfo() {
		if(udpConnection != null) {
			
			// GetDeviceInfo yields <ctl td="GetDeviceInfo"/>; only its ctl element is carried into
			// the document sent below.
			Document queryDoc = GetDeviceInfo();
			NodeList ctlList =queryDoc.getElementsByTagName("ctl");
			if(ctlList.getLength() != 0) {
			    Node ctlNode = ctlList.item(0);
			    Document sendDocument = null;
			    try {
					sendDocument = xmlHelper.createDocument();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			    Element rootElement = xmlHelper.createRootElement(sendDocument, "anonymous@local");
			    // The clone still belongs to queryDoc, so adoptNode hands it to sendDocument;
			    // appending a node owned by another document fails. The result is <su
			    // from="anonymous@local" xmlns="com:ctl"><ctl td="GetDeviceInfo"/></su>.
			    rootElement.appendChild(sendDocument.adoptNode(ctlNode.cloneNode(true)));
			
			    sendDocument.appendChild(rootElement);
			    String sendData = toStringFromDoc(sendDocument);
			    // The datagram goes to port 2375 on the subnet broadcast address, and the call
			    // returns before it is actually sent.
			    udpConnection.sendBroadcast(sendData);
			}
			Log.i(LOG_TAG, "....UdpClient getDeviceInfo");
		} else {
			Log.w(LOG_TAG, "^^^^^null UdpClient can not getDeviceInfo");
		}
	} 
	
	/**
	 * Serializes only the document element, indented by four spaces, with UTF-8 named as encoding.
	 * On a transform error the message goes to stderr and whatever the writer holds is returned; a
	 * null doc gives null.
	 */
	private String toStringFromDoc(Document doc) 
    {  
          String result = null;  
          
          if(doc != null)  
          {  
              StringWriter strWtr = new StringWriter();  
              StreamResult strResult = new StreamResult(strWtr);   
              TransformerFactory tfac = TransformerFactory.newInstance();  
              try   
              {  
                  javax.xml.transform.Transformer t = tfac.newTransformer();  
                  t.setOutputProperty(OutputKeys.ENCODING,"UTF-8");  
                  t.setOutputProperty(OutputKeys.INDENT,"yes");  
                  t.setOutputProperty(OutputKeys.METHOD,"xml");  
                  t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","4");  
                  t.transform(new DOMSource(doc.getDocumentElement()), strResult);                  
              }    
              catch (Exception e)   
              {  
                  System.err.println("XML.toString(Document): "+ e);   
              }  
              result = strResult.getWriter().toString();  
              try  
              {  
                  strWtr.close();  
              }  
              catch(IOException e)  
              {  
                   e.printStackTrace();  
              }  
          }  
          
          return result;  
    }
	
	/**
	 * Returns a new document whose root is <ctl td="GetDeviceInfo"/>, or null if no builder can be
	 * made; it uses its own builder, not xmlHelper.
	 */
	public Document GetDeviceInfo() {
		Document document = null;
		DocumentBuilderFactory documentfactory = DocumentBuilderFactory.newInstance();  
		//创建DocumentBuilder对象  
		DocumentBuilder documentbuilder;
		try {
			documentbuilder = documentfactory.newDocumentBuilder();
			//创建Document对象  
		    document = documentbuilder.newDocument();  
		    Element rootElement = document.createElement("ctl"); 
		    rootElement.setAttribute("td", "GetDeviceInfo");
		    document.appendChild(rootElement);  
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	    return document;  
	}
	
	public static interface UdpClientListener {
		public void onReceiveData(Document receiveDataDoc, SocketAddress from);
	}
}
