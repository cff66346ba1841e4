package com.googlecode.sarasvati.xml;

import com.googlecode.sarasvati.load.definition.ProcessDefinition;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the workflow engine library's XML root {@code <process-definition name="..">} with its
 * {@code <node>} and {@code <external>} children.
 */
@XmlRootElement(name = "process-definition")
public class XmlProcessDefinition implements ProcessDefinition {

    @XmlAttribute private String name;
    @XmlElement(name = "node") private List<XmlNode> nodes = new ArrayList<>();
    @XmlElement(name = "external") private List<XmlExternal> externals = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /** Never null and mutable. */
    public List<XmlNode> getNodes() { return nodes; }

    /** Never null and mutable. */
    public List<XmlExternal> getExternals() { return externals; }
}
