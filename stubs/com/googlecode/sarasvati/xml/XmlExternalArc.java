package com.googlecode.sarasvati.xml;

import com.googlecode.sarasvati.load.definition.ExternalArcDefinition;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Stand-in for the workflow engine library's XML {@code <arc from to name external>} of an external:
 * from node {@code from} inside the external.
 */
public class XmlExternalArc extends XmlArc implements ExternalArcDefinition {

    @XmlAttribute private String from;

    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
}
