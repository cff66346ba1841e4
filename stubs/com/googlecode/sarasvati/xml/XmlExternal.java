package com.googlecode.sarasvati.xml;

import com.googlecode.sarasvati.load.definition.ExternalDefinition;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the workflow engine library's XML {@code <external name processDefinition x y>} with
 * {@code <arc>} and {@code <custom>} children.
 */
public class XmlExternal implements ExternalDefinition {

    @XmlAttribute private String name;
    @XmlAttribute private String processDefinition;
    @XmlAttribute private Integer x;
    @XmlAttribute private Integer y;
    @XmlElement(name = "arc") private List<XmlExternalArc> externalArcs = new ArrayList<>();
    private XmlCustom custom;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /** The name of the imported graph. */
    public String getProcessDefinition() { return processDefinition; }
    public void setProcessDefinition(String processDefinition) { this.processDefinition = processDefinition; }
    public Integer getX() { return x; }
    public Integer getY() { return y; }

    /** Never null and mutable. */
    public List<XmlExternalArc> getExternalArcs() { return externalArcs; }
    public XmlCustom getCustom() { return custom; }
    public void setCustom(XmlCustom custom) { this.custom = custom; }
}
