/*
 * Wraps a UdpConnection and forwards each document it receives, together with the sender's
 * address, to the caller's listener. open and close start and stop the connection's receiving.
 * getDeviceInfo copies the first ctl element of a DeviceInfoDocument into an su root element from
 * anonymous@local, serializes that document and broadcasts it. Received documents reach the
 * listener on the connection's receive thread, not on the thread that created the client.
 */
package com.elnolor.ecosphere.engine.udp;

import android.content.Context;

import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.util.LogUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.net.SocketAddress;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UdpClient {
    private final String LOG_TAG = "hjy-UdpClient";

    private UdpClientListener udpClientListener;
    private UdpConnection udpConnection;
    /**
     * Used in this class only by getDeviceInfo to build the outgoing document; it stays null if
     * its construction throws.
     */
    private XmlHelper xmlHelper;

    /**
     * 
     * 对外回调<br>
     * 当收到soc的信息时调用此<br>
     */
    public interface UdpClientListener {
        public void onReceiveData(Document doc, SocketAddress remoteAddr);
    }

    public UdpClient(Context context, UdpClientListener udpClientListener) {

        // Construction errors are only printed and leave xmlHelper null.
        try {
            xmlHelper = new XmlHelper();
        } catch (TransformerConfigurationException e) {

            e.printStackTrace();
        } catch (ParserConfigurationException e) {

            e.printStackTrace();
        }

        this.udpClientListener = udpClientListener;

        udpConnection = new UdpConnection(context);

        // The listener is registered before open() starts the receive thread, so it is in place
        // for the first packet.
        udpConnection.registerUdpConnectionListener(new UdpConnection.UdpConnectionListener() {

            @Override
            public void onDataReceive(Document data, SocketAddress remoteAddr) {
                // This udpClientListener is the constructor parameter captured by the anonymous
                // class, which shadows the field of the same name.
                if (udpClientListener != null) {
                    udpClientListener.onReceiveData(data, remoteAddr);
                }
            }
        });
    }

    public void open() {
        if (udpConnection != null) {
            udpConnection.open();
            LogUtil.i(LOG_TAG, "....UdpClient open");
        }
    }

    public void close() {
        if (udpConnection != null) {
            udpConnection.close();
            LogUtil.i(LOG_TAG, "....UdpClient close");
        }
    }

    public void getDeviceInfo() {
        if (udpConnection != null) {
            DeviceInfoDocument infoDocument = new DeviceInfoDocument(null, DeviceInfoDocument.GET_DEVICE_INFO);

            Document myDocument = null;

            String sendData = null;

            // 将document转化为String,发送到网络上去
            NodeList node = infoDocument.doc.getElementsByTagName("ctl");
            // Without a ctl element nothing is sent, but the info line below is still logged.
            if (node.getLength() != 0) {
                Node ctlNode = node.item(0);

                /*
                 * 构造新的document
                 */
                try {

                    myDocument = xmlHelper.createDocument();

                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }

                // 创建su节点，其中包含from属性
                Element suElement = xmlHelper.createRootElement(myDocument, "anonymous@local");

                // ctlNode belongs to another document, so it is deep-cloned and adopted into
                // myDocument first; appending it directly would throw a DOMException with
                // WRONG_DOCUMENT_ERR.
                Node newSuNode = myDocument.adoptNode(ctlNode.cloneNode(true));

                suElement.appendChild(newSuNode);

                // The su element becomes the document element, giving <su from="anonymous@local"
                // xmlns="com:ctl"><ctl .../></su>.
                myDocument.appendChild(suElement);

                // 把新构造的document转化为String类型进行传输
                sendData = toStringFromDoc(myDocument);

                // sendBroadcast adds the four-space prefix and sends to the broadcast address on
                // port 2375.
                udpConnection.sendBroadcast(sendData);
            }
            LogUtil.i(LOG_TAG, "....UdpClient getDeviceInfo");

        } else {
            LogUtil.w(LOG_TAG, "^^^^^null UdpClient can not getDeviceInfo");
        }
    }

    /**
     * 将doc转化为String类型
     */
    private String toStringFromDoc(Document doc) {

        // Returns null for a null document.
        String value = null;
        if (doc != null) {
            StringWriter stringWriter = new StringWriter();
            StreamResult xmlResult = new StreamResult(stringWriter);

            TransformerFactory transFactory = TransformerFactory.newInstance();

            try {
                Transformer transformer = transFactory.newTransformer();

                transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
                // Only the document element is serialized, indented four spaces per level; a
                // transform error is printed rather than thrown.
                transformer.transform(new DOMSource(doc.getDocumentElement()), xmlResult);
            } catch (Exception e) {
                System.err.println("XML.toString(Document): " + e);
            }

            // After a failed transform this returns whatever text the writer holds, possibly
            // empty, rather than null.
            value = xmlResult.getWriter().toString();

            try {
                stringWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

}
