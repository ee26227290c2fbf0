/*
 * Builds and serializes XML for ctl messages through JAXP objects kept in static fields: a
 * DocumentBuilder, a blank Document and an identity Transformer that omits the XML declaration.
 * The constructor, run lazily by getInstance, fills those fields before the other methods use
 * them. Elements from getCtlWithTd belong to the shared document, while xml2Element returns the
 * root of a newly parsed one. Output goes through the shared transformer, or in toStringFromDoc
 * through an indenting one built per call.
 */
package com.elnolor.lib_iot_client.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * IQ报文解析
 */
public class DomUtils {
	private static DomUtils documentHelper;
	private static Document document;
	private static DocumentBuilder builder;
	private static TransformerFactory tf;
	private static Transformer transformer;

	public DomUtils() {
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// 不解析外部实体
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			document = builder.newDocument();
			tf = TransformerFactory.newInstance();
			transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		} catch (ParserConfigurationException e) {
		    e.getMessage();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		}
	}

	/*** 获取当前对象的实例  */
	public static DomUtils getInstance() {
		if (documentHelper == null) {
			documentHelper = new DomUtils();
		}
		// Rebuilds the transformer when it is still null, as after a failed creation in the
		// constructor.
		if (transformer == null) {
			tf = TransformerFactory.newInstance();
			try {
				transformer = tf.newTransformer();
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			}
		}
		return documentHelper;
	}

	/***
	 * @param td
	 * @return 新建一个ctl标签
	 */
	public Element getCtlWithTd(String td) {
		// Owned by the shared document: it can be appended there directly but must be imported or
		// adopted before joining another document.
		Element ctl = document.createElement("ctl");
		ctl.setAttribute("td", td);
		return ctl;
	}

	/**  获取doc */
	public Document getDocument() {
		return document;
	}

	/*** 将doc转化为xml字符串  */
	public synchronized String transformDomToString(Document doc) throws TransformerException {
		// Uses the shared transformer. Like element2Str, this method is synchronized; unlike it,
		// this method passes TransformerException on to the caller.
		Source source = new DOMSource(doc);
		StringWriter stringWriter = new StringWriter();
		Result result = new StreamResult(stringWriter);
		// No XML declaration is written, since the shared transformer omits it.
		transformer.transform(source, result);
		return stringWriter.toString();
	}

	/*** 将doc转化为xml字符串  */
	public String toStringFromDoc(Document doc) {
		// Null for a null document; otherwise the text written, which may be empty or partial if
		// the transform fails, as errors are only printed.
		String result = null;
		if (doc != null) {
			StringWriter strWtr = new StringWriter();
			StreamResult strResult = new StreamResult(strWtr);
			TransformerFactory tfac = TransformerFactory.newInstance();
			try {
				Transformer t = tfac.newTransformer();
				t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				t.setOutputProperty(OutputKeys.INDENT, "yes");
				t.setOutputProperty(OutputKeys.METHOD, "xml"); // xml, html, text
				t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
				// Only the document element is serialized, so top-level comments or processing
				// instructions outside it are dropped.
				t.transform(new DOMSource(doc.getDocumentElement()), strResult);
			} catch (Exception e) {
				System.err.println("XML.toString(Document): " + e);
			}
			result = strResult.getWriter().toString();
			try {
				strWtr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/*** 将NODE对象序列化  */
	public synchronized String element2Str(Node node) {
		if (node == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		try {
			if (transformer == null) {
				tf = TransformerFactory.newInstance();
				transformer = tf.newTransformer();
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			}
			transformer.transform(new DOMSource(node), // XML源： DOM源
					new StreamResult(sw)); // 输出： 输出到字符串
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sw.toString();
	}

	/***将xml转化为Element  */
	public Element xml2Element(String data) {
		InputSource is = new InputSource();
		is.setCharacterStream(new StringReader(data));
		try {
			// Parses into a new document, not the shared one; malformed XML or a read error is
			// printed and null returned.
			Document doc = builder.parse(is);
			return doc.getDocumentElement();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/*** 可以打开节点对象中单独的键值对 */
	public String getNodeAttribute(Object obj, String att_name) {
		String id = "";
		if (obj != null && obj instanceof Node) {
			Node node = (Node) obj;
			// Type 1 is ELEMENT_NODE, whose getAttribute yields an empty string for a missing
			// attribute; other nodes use their attribute map, and a null map or missing name keeps
			// the empty default, as does a null or non-Node obj.
			if (node.getNodeType() == (short) 1) {
				Element ele = (Element) obj;
				id = ele.getAttribute(att_name);
			} else {
				NamedNodeMap atts = node.getAttributes();
				if (atts != null) {
					if (atts.getLength() > 0) {
						Node att = atts.getNamedItem(att_name);
						if (att != null) {
							id = att.getNodeValue();
						}
					}
				}
			}
		}
		return id;
	}
}
