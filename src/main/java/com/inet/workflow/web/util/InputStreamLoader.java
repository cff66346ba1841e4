package com.inet.workflow.web.util;

import com.googlecode.sarasvati.load.SarasvatiLoadException;
import com.googlecode.sarasvati.xml.XmlLoader;
import com.googlecode.sarasvati.xml.XmlProcessDefinition;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import javax.xml.bind.JAXBException;

public class InputStreamLoader extends XmlLoader {
	
	public InputStreamLoader() {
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
	
	/**
	 * Parses process definition XML from a stream with the inherited JAXB unmarshaller. Malformed
	 * content throws the unchecked SarasvatiLoadException.
	 */
	public XmlProcessDefinition translate(InputStream input) {
		try {
			return (XmlProcessDefinition) this.getUnmarshaller().unmarshal(input);
		} catch (JAXBException e) {
			throw new SarasvatiLoadException("Process definition cannot be read", e);
		}
	}
	
	/**
	 * Writes the process definition as UTF-8 XML with the inherited JAXB marshaller.
	 */
	public void marshalProcessDefinition(XmlProcessDefinition definition, OutputStream output) throws JAXBException {
		this.getMarshaller().marshal(definition, output);
	}

}
