package com.inet.workflow.web.util;

import com.googlecode.sarasvati.xml.XmlLoader;
import com.googlecode.sarasvati.xml.XmlProcessDefinition;

import java.io.StringReader;

import javax.xml.bind.JAXBException;

public class StringLoader extends XmlLoader {
	
	public StringLoader() {
		super();
	}
	
	/**
	 * Parses process definition XML text with the inherited JAXB unmarshaller. Malformed content
	 * throws JAXBException.
	 */
	public XmlProcessDefinition load(String content) throws JAXBException {
		StringReader reader = new StringReader(content);
		return (XmlProcessDefinition) this.getUnmarshaller().unmarshal(reader);
	}

}
