package com.googlecode.sarasvati.xml;

import com.googlecode.sarasvati.load.definition.ArcDefinition;
import com.googlecode.sarasvati.util.SvUtil;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Stand-in for the workflow engine library's XML {@code <arc to name external>} of a node.
 */
public class XmlArc implements ArcDefinition {

    @XmlAttribute private String name;
    @XmlAttribute private String to;
    @XmlAttribute private String external;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTo() { return to; }
    public void setTo(String to) { this.to = to; }
    public String getExternal() { return external; }
    public void setExternal(String external) { this.external = external; }
    public boolean isToExternal() { return SvUtil.nullIfBlank(external) != null; }

    @Override
    public String toString() {
        return "arc[name=" + name + ", to=" + to + (isToExternal() ? ", external=" + external : "") + "]";
    }
}
