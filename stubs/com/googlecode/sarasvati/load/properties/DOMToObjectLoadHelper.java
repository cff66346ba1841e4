/*
 * Turns the custom DOM elements of a node or external definition into a flat map, with nested
 * elements giving dotted keys; it also rebuilds elements from such a map and copies map values
 * onto a bean's setters by property name. MemGraphLoader uses loadCustomIntoMap and then
 * applyToBean to configure each node it creates. When mapToDOM meets a key path that is already
 * built, it reuses the existing elements rather than adding duplicates.
 */
package com.googlecode.sarasvati.load.properties;

import com.googlecode.sarasvati.load.SarasvatiLoadException;
import com.googlecode.sarasvati.load.definition.CustomDefinition;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the workflow engine library's custom-property helpers: custom DOM elements to and
 * from a flat map (nested elements give dotted keys "a.b"), and the map onto bean setters.
 */
public final class DOMToObjectLoadHelper {

    /** Custom elements are created in the process-definition namespace, so they marshal cleanly. */
    private static final String NS = "http://sarasvati.googlecode.com/ProcessDefinition";

    private DOMToObjectLoadHelper() {
    }

    /** Puts each leaf element's text under its dotted path; a null definition adds nothing. */
    public static void loadCustomIntoMap(CustomDefinition custom, Map<String, String> map) {
        if (custom != null && custom.getCustom() != null) {
            for (Object o : custom.getCustom()) {
                if (o instanceof Element) {
                    load((Element) o, "", map);
                }
            }
        }
    }

    private static void load(Element e, String prefix, Map<String, String> map) {
        String key = prefix + (e.getLocalName() != null ? e.getLocalName() : e.getNodeName());
        boolean leaf = true;
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                leaf = false;
                load((Element) c, key + ".", map);
            }
        }
        if (leaf) {
            map.put(key, e.getTextContent());
        }
    }

    /** Builds one element per key (dotted keys nest), skipping {@code excludes}; null map gives none. */
    public static List<Element> mapToDOM(Map<String, String> map, Set<String> excludes) {
        List<Element> result = new ArrayList<>();
        if (map == null) {
            return result;
        }
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new SarasvatiLoadException("No DOM builder", e);
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (excludes != null && excludes.contains(entry.getKey())) {
                continue;
            }
            Element e = null;
            for (String part : entry.getKey().split("\\.")) {
                Element next = null;
                if (e == null) {
                    for (Element r : result) {
                        next = part.equals(r.getLocalName()) ? r : next;
                    }
                } else {
                    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                        next = c instanceof Element && part.equals(c.getLocalName()) ? (Element) c : next;
                    }
                }
                if (next == null) {
                    next = doc.createElementNS(NS, part);
                    if (e == null) {
                        result.add(next);
                    } else {
                        e.appendChild(next);
                    }
                }
                e = next;
            }
            e.setTextContent(entry.getValue());
        }
        return result;
    }

    /**
     * Sets each value through the bean's setter of that name (String, int, long, boolean, double and
     * their wrappers); unknown keys and unconvertible values are skipped.
     */
    public static void applyToBean(Object bean, Map<String, String> values) {
        PropertyDescriptor[] properties;
        try {
            properties = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
        } catch (IntrospectionException e) {
            throw new SarasvatiLoadException("Cannot inspect " + bean.getClass(), e);
        }
        for (PropertyDescriptor p : properties) {
            if (p.getWriteMethod() == null || !values.containsKey(p.getName())) {
                continue;
            }
            Object value = convert(values.get(p.getName()), p.getPropertyType());
            if (value != null) {
                try {
                    p.getWriteMethod().invoke(bean, value);
                } catch (ReflectiveOperationException e) {
                    throw new SarasvatiLoadException("Cannot set " + p.getName() + " on " + bean.getClass(), e);
                }
            }
        }
    }

    private static Object convert(String s, Class<?> type) {
        if (type == String.class || s == null) {
            return s;
        }
        String v = s.trim();
        try {
            if (type == int.class || type == Integer.class) {
                return Integer.valueOf(v);
            } else if (type == long.class || type == Long.class) {
                return Long.valueOf(v);
            } else if (type == double.class || type == Double.class) {
                return Double.valueOf(v);
            } else if (type == boolean.class || type == Boolean.class) {
                return Boolean.valueOf(v);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }
}
