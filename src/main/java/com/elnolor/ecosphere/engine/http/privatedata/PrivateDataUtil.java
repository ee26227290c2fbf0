/*
 * Converts between a list of PrivateData device entries and an XML string. parserPrivateData reads
 * each child of the root element into a PrivateData, taking the jid and class attributes and the
 * nickname text in the device:cloud namespace. generatePrivateDataStr goes the other way and
 * builds a cloudevice document with one device element per entry. Parsing first turns escaped
 * quotes back into plain quotes, and it prints XML errors and returns an empty list instead of
 * throwing.
 */
package com.elnolor.ecosphere.engine.http.privatedata;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class PrivateDataUtil {

    /**
     * True for null, for the empty string, or for a string made only of spaces, tabs, carriage
     * returns and newlines; e.g. " \t" gives true, " a" gives false.
     */
    public static boolean isEmpty(String str) {

        if (str == null || "".equals(str)) {
            return true;
        }

        for (int i = 0; i < str.length(); ++i) {
            char ch = str.charAt(i);

            if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {

                return false;
            }
        }

        return true;
    }

    public static ArrayList<PrivateData> parserPrivateData(String result) {

        ArrayList<PrivateData> privateDatas = new ArrayList<PrivateData>();

        if (isEmpty(result)) {
            return privateDatas;
        }

        // Each backslash-quote pair becomes a bare quote, so text like jid=\"x\" is valid
        // attribute syntax before it is parsed.
        result = quotationRemoveConvert(result);
        StringReader stringReader = new StringReader(result);
        InputSource inputStream = new InputSource(stringReader);

        SAXBuilder saxBuilder = new SAXBuilder();
        saxBuilder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // external entities are never loaded
                return new InputSource(new StringReader(""));
            }
        });
        Document xmlDoc = null;
        try {
            xmlDoc = saxBuilder.build(inputStream);
        } catch (JDOMException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Both blank input and unparsable XML end with the empty list, since parse errors are only
        // printed.
        if (null == xmlDoc) {
            return privateDatas;
        }

        Element root = xmlDoc.getRootElement();
        // The nickname lookup uses the device:cloud namespace, which is the default namespace
        // generatePrivateDataStr writes; a nickname element in no namespace reads as null.
        Namespace rootNs = Namespace.getNamespace("device:cloud");

        // Every child of the root becomes one entry whatever its tag name; a missing attribute or
        // nickname gives a null field.
        List list = root.getChildren();
        Element child;
        for (Iterator it = list.iterator(); it.hasNext();) {
            PrivateData privateData = new PrivateData();

            child = (Element) it.next();
            String jid = child.getAttributeValue("jid");
            privateData.setJid(jid);

            String deviceClass = child.getAttributeValue("class");
            privateData.setDeviceClass(deviceClass);

            String nickName = child.getChildText("nickname", rootNs);
            privateData.setNickName(nickName);

            privateDatas.add(privateData);

        }

        return privateDatas;
    }

    public static String generatePrivateDataStr(ArrayList<PrivateData> privateDatas) {

        StringBuilder sb = new StringBuilder();
        sb.append("<cloudevice xmlns=\"device:cloud\">");

        // An empty list yields only the cloudevice start and end tags.
        for (int i = 0; i < privateDatas.size(); ++i) {
            sb.append("<");
            sb.append("device");

            // Attribute values are inserted as they are, and a null jid or class is written as the
            // text null.
            String attributeStr = " jid=\"" + privateDatas.get(i).getJid() + "\"  class=\""
                    + privateDatas.get(i).getDeviceClass() + "\" ";

            sb.append(attributeStr);
            sb.append(">");

            sb.append("<");
            sb.append("nickname");
            sb.append(">");
            // A null nickname stays null after escaping, and StringBuilder appends it as the text
            // null.
            sb.append(escapeXmlText(privateDatas.get(i).getNickName()));
            sb.append("</nickname>");

            sb.append("</device>");
        }
        sb.append("</cloudevice>");

        String test = sb.toString();

        return sb.toString();
    }

    /**
     * Escapes the XML markup characters of a text node value; null stays null.
     */
    private static String escapeXmlText(String src) {
        if (src == null) {
            return null;
        }
        // & is replaced first; replacing it later would turn the &lt; just produced into &amp;lt;.
        return src.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * 把字符串中所有的双引号添加转义字符
     */

    private String quotationAddConvert(String src) {
        return src.replace("\"", "\\\"");
    }

    private static String quotationRemoveConvert(String src) {
        // Replaces each backslash followed by a quote with a bare quote, so a\"b becomes a"b; a
        // backslash anywhere else is kept.
        return src.replace("\\\"", "\"");
    }
}
