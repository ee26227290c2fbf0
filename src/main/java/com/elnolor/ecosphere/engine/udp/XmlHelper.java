package com.elnolor.ecosphere.engine.udp;

import com.elnolor.ecosphere.util.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlHelper {
    private final String LOG_TAG = "hjy-XMLHandler";
    DocumentBuilderFactory dbf;
    DocumentBuilder db;
    TransformerFactory tf;
    Transformer transformer;

    public XmlHelper() throws ParserConfigurationException, TransformerConfigurationException {
        dbf = DocumentBuilderFactory.newInstance();
        db = dbf.newDocumentBuilder();
        db.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // external entities of received packets are never loaded
                return new InputSource(new StringReader(""));
            }
        });
        tf = TransformerFactory.newInstance();
        transformer = tf.newTransformer();
        // Only transformDomToString uses this transformer, so its output has no <?xml ...?>
        // declaration line.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    }

    public Document createDocument() throws ParserConfigurationException {
        // Each call returns a new, empty document from the shared builder.
        return db.newDocument();
    }

    public Document createDocument(String documentStr) throws ParserConfigurationException, SAXException, IOException {
        Document _document = null;

        InputSource inputSource;

        inputSource = new InputSource();

        // Reads from a character stream, so the string is parsed as text that is already decoded.
        inputSource.setCharacterStream(new StringReader(documentStr));

        // Malformed text reaches the caller as a SAXException.
        _document = db.parse(inputSource);

        return _document;
    }

    public Element createTodoElement(Document Document, String Value) {
        Element myElement = Document.createElement("todo");
        myElement.appendChild(Document.createTextNode(Value));
        return myElement;
    }

    public Element createSimpleElement(Document Document, String SubordinateName, String Context) {
        Element myElement = Document.createElement(SubordinateName);
        myElement.appendChild(Document.createTextNode(Context));
        return myElement;
    }

    public Element createRootElement(Document Document, String From) {
        // xmlns is set as an ordinary attribute on an element created without a namespace, so the
        // DOM element has no namespace URI, but the serialized text carries xmlns="com:ctl".
        Element root = Document.createElement("su");
        root.setAttribute("from", From);
        root.setAttribute("xmlns", "com:ctl");
        return root;
    }

    public String transformDomToString(Document _document) throws TransformerException {
        String strValue = "";

        // A null document gives the empty string, not null.
        if (_document == null) {
            LogUtil.e(LOG_TAG, "########transformDomToString null doc");
            return strValue;
        }
        DOMSource domSource = new DOMSource(_document);
        StringWriter stringWriter = new StringWriter();
        StreamResult streamResult = new StreamResult(stringWriter);

        if (transformer != null) {
            transformer.transform(domSource, streamResult);
        } else {
            LogUtil.e(LOG_TAG, "null transformer!");
        }

        // If the transform fails, the TransformerException propagates and this line is not
        // reached.
        strValue = stringWriter.toString();
        return strValue;
    }

    public String getCommand(Document _Document) {
        NodeList nodeList = _Document.getElementsByTagName("todo");
        if (nodeList.getLength() > 0)
            return nodeList.item(0).getTextContent();
        return null;
    }

    public Document getCtlDoc(Document sourceDoc) {
        // Only the first ctl element in document order is copied; any later ones are dropped.
        NodeList sourceNodes = sourceDoc.getElementsByTagName("ctl");
        if (sourceNodes.getLength() > 0) {
            Node node = sourceNodes.item(0);

            Document docToConvert = null;

            try {
                docToConvert = createDocument();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                return null;
            }

            // The node belongs to the source document, so it is deep-cloned and adopted before
            // appendChild; the source document is left unchanged.
            Node newNode = docToConvert.adoptNode(node.cloneNode(true));

            // The copied ctl becomes the root of the new document; e.g. <su><ctl a="1"/></su>
            // yields <ctl a="1"/>.
            docToConvert.appendChild(newNode);

            return docToConvert;
        }
        return null;
    }

    /**
     * 获取要发送的doc数组，去掉多余的项
     */
    public Document[] getCtlsFromDoc(Document sourceDoc) {

        // Returns null both for a null document and for one without ctl elements, never an empty
        // array.
        if (sourceDoc == null) {
            LogUtil.e(LOG_TAG, "get null CtlsDoc!");
            return null;
        }

        NodeList sourceNodes = sourceDoc.getElementsByTagName("ctl");
        int length = sourceNodes.getLength();
        if (length > 0) {
            Document[] docsToConvert = new Document[length];
            // Index i holds the i-th ctl in document order, each in its own new document, so a
            // nested ctl also appears inside its parent's copy.
            for (int i = 0; i < docsToConvert.length; i++) {

                Node node = sourceNodes.item(i);

                try {

                    docsToConvert[i] = createDocument();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                    // A failure discards the documents built so far and returns null.
                    return null;
                }
                docsToConvert[i].appendChild(docsToConvert[i].adoptNode(node.cloneNode(true)));

                LogUtil.i(LOG_TAG, "docToConvert=" + docsToConvert[i].adoptNode(node.cloneNode(true)));
            }

            return docsToConvert;
        }
        return null;
    }

    public Document getQueryDoc(Document _Document) {
        // Copies the first query element the same way getCtlDoc copies ctl, and returns null when
        // there is none.
        NodeList nodeList = _Document.getElementsByTagName("query");

        if (nodeList.getLength() > 0) {
            Node node = nodeList.item(0);

            Document docToConvert = null;

            try {
                docToConvert = createDocument();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                return null;
            }

            Node newNode = docToConvert.adoptNode(node.cloneNode(true));

            docToConvert.appendChild(newNode);

            return docToConvert;
        }
        return null;
    }
}
