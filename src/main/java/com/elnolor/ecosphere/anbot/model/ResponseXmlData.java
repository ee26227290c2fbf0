/*
 * Copies a DOM element tree into nested ResponseXmlData objects. Each object holds its attribute
 * map, its full text content and its child nodes grouped by node name in document order. The whole
 * subtree is walked once during construction, so later edits to the DOM do not show in the maps.
 * Accessors fall back to defaults instead of throwing: an empty string for a missing attribute, 0
 * for a missing or non-numeric one, and null for a missing child.
 */
package com.elnolor.ecosphere.anbot.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 将接收到的xml数据解析成map形式，方便使用
 */
public class ResponseXmlData {
	private Map<String, String> attMap = new HashMap<>();
	private String contentValue;
	/**
	 * Maps each node name to the children with that name; text and comment nodes are kept too,
	 * under names such as "#text".
	 */
	private Map<String, List<ResponseXmlData>> resChild = new HashMap<>();
	public Document document;

	private Element element;

	public ResponseXmlData(Document doc) {
		// Builds attributes and children from the root element first; only this constructor sets
		// document and element.
		this(doc.getDocumentElement());
		this.document = doc;
		this.element = doc.getDocumentElement();
		this.document = doc;
	}

	public ResponseXmlData(Element element) {
		NamedNodeMap nodemap = element.getAttributes();

		for (int i = 0; i < nodemap.getLength(); i++) {
			Node nodetemp = nodemap.item(i);
			attMap.put(nodetemp.getNodeName(), nodetemp.getNodeValue());
		}
		// Joins the text of all descendants, so a parent's value includes its children's text.
		contentValue = element.getTextContent();

		NodeList nl = element.getChildNodes();
		if (nl != null && nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				List<ResponseXmlData> thislist = resChild.get(node
						.getNodeName());
				if (thislist == null) {
					thislist = new ArrayList<>();
					resChild.put(node.getNodeName(), thislist);
				}
				// The child is typed as Node, so the recursion always runs through the Node
				// constructor.
				thislist.add(new ResponseXmlData(node));
			}
		}
	}

	public ResponseXmlData(Node element) {
		NamedNodeMap nodemap = element.getAttributes();
		// Non-element nodes such as text have no attribute map, hence the null check; they also
		// have no children, which ends the recursion.
		if (nodemap != null) {
			for (int i = 0; i < nodemap.getLength(); i++) {
				Node nodetemp = nodemap.item(i);
				attMap.put(nodetemp.getNodeName(), nodetemp.getNodeValue());
			}
		}
		contentValue = element.getTextContent();

		NodeList nl = element.getChildNodes();
		if (nl != null && nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				List<ResponseXmlData> thislist = resChild.get(node
						.getNodeName());
				if (thislist == null) {
					thislist = new ArrayList<>();
					resChild.put(node.getNodeName(), thislist);
				}
				thislist.add(new ResponseXmlData(node));
			}
		}
	}

	/**
	 * 取本元素attribute值
	 * @param attname
	 * @return
	 */
	public String getAttrString(String attname) {
		String attrValue = attMap.get(attname);

		return attrValue == null ? "" : attrValue;
	}

	/**
	 * 取本元素attribute值
	 * @param attname
	 * @return
	 */
	public int getAttrInt(String attname) {
		// A missing attribute reads as "" and fails to parse, so missing, empty and non-numeric
		// values all return 0.
		int value;
		try {
			value = Integer.parseInt(getAttrString(attname));
		} catch (Exception e) {
			e.printStackTrace();
			value = 0;
		}
		return value;
	}

	/**
	 * 取子元素list
	 * @param elename
	 * @return 子元素list。
	 */
	public List<ResponseXmlData> getElementList(String elename) {
		// Returns null when no child has that name; getElementSize turns that into 0.
		return resChild.get(elename);
	}
	/**
	 * 取子元素
	 * @param elename
	 * @return 子元素，如果有多个子元素，只返回第一个子元素，如果没有，返回null。
	 */
	public ResponseXmlData getElementData(String elename) {
		List<ResponseXmlData> list = resChild.get(elename);
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 取子元素个数
	 * @param elename
	 * @return 子元素个数，如果没有，返回0。
	 */
	public int getElementSize(String elename){
		List<ResponseXmlData> list = getElementList(elename);
		return list==null? 0: list.size();
	}
	
	/**
	 * 取子元素的第一个子元素的attribute
	 * @param cmdname
	 *            子元素名,不可能为空
	 * @param attrname
	 *            attribute名,可能为空
	 * @return
	 */
	public String getChildAttrString(String cmdname, String attrname) {
		ResponseXmlData data = this.getElementData(cmdname);
		if (data != null) {
			return data.getAttrString(attrname);
		}
		// Null here means the child is missing; a missing attribute on an existing child returns
		// "" instead.
		return null;
	}

	/**
	 * 取子元素的第一个子元素的attribute
	 * @param cmdname
	 *            子元素名,不可能为空
	 * @param attrname
	 *            attribute名,可能为空
	 * @return
	 */
	public int getChildAttrInt(String cmdname, String attrname) {
		ResponseXmlData data = this.getElementData(cmdname);
		if (data != null) {
			return data.getAttrInt(attrname);
		}
		return 0;
	}

	/**
	 * 取值
	 * @return
	 */
	public String getContentValue() {
		return contentValue;
	}

	/**
	 * 根据cmdid判断接受到的报文body中是否匹配, 如果data不存在或者cmdid不存在, 都返回false
	 * @param pStr
	 * @return
	 */
	public boolean isMatching(String keyName, String pStr) {
		if (pStr != null) {
			// The comparison is exact and case-sensitive. Because absent attributes read as "", an
			// empty pStr matches a missing attribute.
			return pStr.equals(getAttrString(keyName));
		}
		return false;
	}

	/**
	 * True if the attribute equals any given value; null entries never match, and a null or empty
	 * array returns false.
	 */
	public boolean isMatchingOr(String keyName, String... pStrs) {
		if (pStrs == null || pStrs.length == 0) {
			return false;
		}
		for (String str : pStrs) {
			if (isMatching(keyName, str)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null unless the object was built from a Document or setElement was called.
	 */
	public Element getElement() {
		return element;
	}

	public void setElement(Element element) {
		this.element = element;
	}
}
