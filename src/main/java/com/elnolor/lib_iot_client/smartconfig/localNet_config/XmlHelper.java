/*
 * Parses and builds the XML documents exchanged over UDP, with one DocumentBuilder and one
 * Transformer reused by every call. Incoming text becomes a Document through
 * createDocument(String). getCtlDoc, getCtlsFromDoc and getQueryDoc copy ctl or query elements
 * into standalone documents by deep cloning and adopting them. The element builders return
 * unattached elements that the caller must append. transformDomToString turns a document back into
 * text without an XML declaration.
 */
package com.elnolor.lib_iot_client.smartconfig.localNet_config;

import android.util.Log;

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
    	// never resolve external entities from received data
    	db.setEntityResolver(new EntityResolver() {
    		@Override
    		public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
    			// An empty reader replaces each external DTD or entity, so parsing goes on with no
    			// content taken from it.
    			return new InputSource(new StringReader(""));
    		}
    	});
        tf = TransformerFactory.newInstance();  
        transformer = tf.newTransformer();  
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");  
    }
    
    public Document createDocument() throws ParserConfigurationException {
    	// Returns an empty document with no root; callers append one.
    	return db.newDocument();
    }
    
    /**
     * Characters are read straight from the string, so an encoding named in the text's XML
     * declaration is not applied; malformed text throws SAXException.
     */
    public Document createDocument(String xml) throws ParserConfigurationException, SAXException, IOException {
        InputSource is = new InputSource();  
        is.setCharacterStream(new StringReader(xml)); 
        return db.parse(is); 
    }
    
    public Element createTodoElement(Document document, String str){
        Element todoelem = document.createElement("todo");  
        Node textElem  = document.createTextNode(str);  
        todoelem.appendChild(textElem);  
        return todoelem;  
   }  
     
    /**
     * str1 is the tag name and str2 the text: ("id", "7") gives <id>7</id>.
     */
    public Element createSimpleElement(Document document, String str1, String str2){
        Element todoelem = document.createElement(str1);  
        Node textElem  = document.createTextNode(str2);  
        todoelem.appendChild(textElem);  
        return todoelem;  
   } 
    
    public String transformDomToString(Document doc) throws TransformerException {
        // A null document gives an empty string instead of an exception.
        if (doc == null) {
        	Log.e(LOG_TAG, "########transformDomToString null doc");
        	return "";
        }
         
        DOMSource domSource = new DOMSource(doc);        
        StringWriter strWriter = new StringWriter();        
        StreamResult strResult = new StreamResult(strWriter);        
      
         
        if (transformer != null) {
            transformer.transform(domSource, strResult);
        } else {
        	Log.e(LOG_TAG, "null transformer!");
        }        
         
        return strWriter.toString();   
    }  
     
    public String getCommand(Document doc) {  
        NodeList nl = doc.getElementsByTagName("todo");  
        if (nl.getLength() > 0) {  
            return nl.item(0).getTextContent();  
        } else {  
            return null;  
        }  
    }
    
    public Document getCtlDoc(Document recDoc) {
    	Document ctlsDoc = null;
		Node rootNode = null;
		
    	// Searches the whole tree, so a ctl at any depth counts and only the first match is
    	// copied; recDoc must not be null.
    	NodeList nl = recDoc.getElementsByTagName("ctl");
    	if(nl.getLength() >0) {
    		rootNode = nl.item(0);
    		try {
				ctlsDoc = createDocument();
				// The deep clone leaves recDoc unchanged, and adoptNode makes ctlsDoc its owner so
				// it can become the root.
				ctlsDoc.appendChild(ctlsDoc.adoptNode(rootNode.cloneNode(true)));
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return null;
			}
    	}
    	else {
    		return null;
    	}
    	
    	return ctlsDoc;
    }
   
    public Document[] getCtlsFromDoc(Document recDoc) {
    	Document[] ctlsDoc = null;
		Node rootNode = null;
		
    	if(recDoc == null) {
    		Log.e(LOG_TAG, "get null CtlsDoc!");
    		return null;
    	}
    	
    	// Each ctl becomes its own document; a ctl nested in another ctl appears both in its
    	// parent's copy and on its own. One failure discards all copies and returns null.
    	NodeList nl = recDoc.getElementsByTagName("ctl");
    	int length = nl.getLength();
    	
    	if(length > 0) {
    		ctlsDoc = new Document[length];
    		
    		for(int i=0; i<length; i++) {
    			rootNode = nl.item(i);
        		try {
    				ctlsDoc[i] = createDocument();
    				
    				ctlsDoc[i].appendChild(ctlsDoc[i].adoptNode(rootNode.cloneNode(true)));
    				Log.i(LOG_TAG, "docToConvert="+ctlsDoc[i].adoptNode(rootNode.cloneNode(true)));
    			} catch (ParserConfigurationException e) {
    				e.printStackTrace();
    				return null;
    			}
    		}
    	}
    	else {
    		return null;
    	}
    	
    	return ctlsDoc;
    }
    
    public Document getQueryDoc(Document recDoc) {
    	
    	Document queryDoc = null;
		Node rootNode = null;
		
    	// Same copy steps as getCtlDoc, but for the first query element; null when there is none.
    	NodeList nl = recDoc.getElementsByTagName("query");
    	if(nl.getLength() >0) {
    		rootNode = nl.item(0);
    		try {
    			queryDoc = createDocument();
    			queryDoc.appendChild(queryDoc.adoptNode(rootNode.cloneNode(true)));
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return null;
			}
    	}
    	else {
    		return null;
    	}
    	
    	return queryDoc;
    }
    
    /**
     * Builds <su from="..." xmlns="com:ctl">, the wrapper for outgoing requests; the caller adds
     * children and attaches it.
     */
    public Element createRootElement(Document document, String from){
        Element todoelem = document.createElement("su");  
        todoelem.setAttribute("from", from);
        todoelem.setAttribute("xmlns", "com:ctl");
        return todoelem;  
   } 
    
    
}
