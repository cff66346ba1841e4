package com.googlecode.sarasvati.xml;

import com.googlecode.sarasvati.load.definition.CustomDefinition;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;

/**
 * Stand-in for the workflow engine library's XML {@code <custom>}: any child elements, kept as DOM.
 */
public class XmlCustom implements CustomDefinition {

    @XmlAnyElement private List<Object> custom = new ArrayList<>();

    public List<Object> getCustom() { return custom; }
    public void setCustom(List<Object> custom) { this.custom = custom; }
}
