package com.elnolor.ecosphere.util;

import com.elnolor.ecosphere.engine.udp.XmlHelper;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

/**
 * The engine's XmlHelper (createDocument, getCtlDoc, ...) under the name the managers use.
 */
public class DocumentHelper extends XmlHelper {

    public DocumentHelper() throws TransformerConfigurationException, ParserConfigurationException {
        super();
    }
}
