package com.googlecode.sarasvati.xml;

import com.googlecode.sarasvati.JoinType;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * Stand-in for the workflow engine library's XML join type attribute values.
 */
@XmlEnum
public enum XmlJoinType {
    @XmlEnumValue("or") OR,
    @XmlEnumValue("and") AND,
    @XmlEnumValue("labelAnd") LABEL_AND;

    public JoinType getJoinType() { return JoinType.valueOf(name()); }

    /** The XML value of a join type; null for null. */
    public static XmlJoinType getXmlJoinType(JoinType joinType) { return joinType == null ? null : valueOf(joinType.name()); }
}
