package com.inet.xform.util;

import java.util.Map;

/**
 * Stand-in for the form renderer's helpers (no rendering: the document is kept as it is).
 */
public final class XFormUtils {
    private XFormUtils() {
    }

    public static String instanceXMLBuilder(String xml, Map<String, Object> variables) {
        return xml;
    }

    /**
     * The form's HTML (here the document itself) and its CSS (none).
     */
    public static String[] xfromUI(String xml) {
        return new String[] { xml, "" };
    }
}
