package com.googlecode.sarasvati.xml;

import com.googlecode.sarasvati.JoinType;
import com.googlecode.sarasvati.load.definition.NodeDefinition;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the workflow engine library's XML {@code <node name type isStart joinType joinParam x y>}
 * with {@code <guard>}, {@code <arc>} and {@code <custom>} children.
 */
public class XmlNode implements NodeDefinition {

    @XmlAttribute private String name;
    @XmlAttribute private String type;

    /** Left null (and unwritten) unless set. */
    @XmlAttribute(name = "isStart") private Boolean start;
    @XmlAttribute private XmlJoinType joinType;
    @XmlAttribute private String joinParam;
    @XmlAttribute private Integer x;
    @XmlAttribute private Integer y;
    private String guard;
    @XmlElement(name = "arc") private List<XmlArc> arcs = new ArrayList<>();
    private XmlCustom custom;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /** The type as written, possibly null. */
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public boolean isStart() { return Boolean.TRUE.equals(start); }
    public void setStart(Boolean start) { this.start = start; }

    /** The join type, or null when none is written. */
    public JoinType getJoinType() { return joinType == null ? null : joinType.getJoinType(); }
    public void setJoinType(XmlJoinType joinType) { this.joinType = joinType; }
    public String getJoinParam() { return joinParam; }
    public void setJoinParam(String joinParam) { this.joinParam = joinParam; }
    public Integer getX() { return x; }
    public Integer getY() { return y; }
    public String getGuard() { return guard; }
    public void setGuard(String guard) { this.guard = guard; }

    /** Never null and mutable. */
    public List<XmlArc> getArcs() { return arcs; }
    public XmlCustom getCustom() { return custom; }
    public void setCustom(XmlCustom custom) { this.custom = custom; }
}
