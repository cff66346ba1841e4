package com.googlecode.sarasvati.xml;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Stand-in for the workflow engine library's XML loader: hands out JAXB (un)marshallers for the
 * process-definition classes; subclasses read and write the XML.
 */
public class XmlLoader {

    private static JAXBContext context;

    public XmlLoader() {
    }

    private static synchronized JAXBContext context() throws JAXBException {
        if (context == null) {
            context = JAXBContext.newInstance(XmlProcessDefinition.class);
        }
        return context;
    }

    /** A new unmarshaller whose root is {@link XmlProcessDefinition}. */
    protected Unmarshaller getUnmarshaller() throws JAXBException {
        return context().createUnmarshaller();
    }

    /** A new marshaller writing formatted UTF-8. */
    protected Marshaller getMarshaller() throws JAXBException {
        Marshaller marshaller = context().createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        return marshaller;
    }
}
