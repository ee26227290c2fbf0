/*
 * Serialises a DOM Document to a string by running a default Transformer into a StringWriter.
 */
package com.elnolor.ecosphere.util;

import org.w3c.dom.Document;

import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class XmlUtil {

    /** the document as text with its <?xml ...?> declaration, null when it can't be written */
    public static String doc2String(Document doc) {
        try {
            // A Transformer made without a stylesheet copies the tree as it is and uses the
            // platform's default output settings.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
