package com.inet.xportal.web.util;

import java.util.Map;

/**
 * Stand-in for the portal host's request value conversions. A request value is a String, a
 * String[] (its first element counts) or any object.
 */
public final class XParamUtils {
    private XParamUtils() {
    }

    /**
     * The value as text, or null when absent.
     */
    public static String getString(String key, Map<String, ?> params) {
        Object value = first(params == null ? null : params.get(key));
        return value == null ? null : value.toString();
    }

    public static String getString(String key, Map<String, ?> params, String def) {
        String value = getString(key, params);
        return value == null ? def : value;
    }

    public static int getInteger(String key, Map<String, ?> params, int def) {
        return getInteger(params == null ? null : params.get(key), def);
    }

    /**
     * A number or numeric text as int, else def.
     */
    public static int getInteger(Object value, int def) {
        value = first(value);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? def : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /**
     * True for Boolean.TRUE and for "true" in any case.
     */
    public static boolean getBoolean(Object value) {
        value = first(value);
        return value instanceof Boolean ? (Boolean) value : value != null && "true".equalsIgnoreCase(value.toString().trim());
    }

    /**
     * The value as Boolean, or null when absent.
     */
    public static Boolean getBoolean(String key, Map<String, ?> params) {
        Object value = first(params == null ? null : params.get(key));
        return value == null ? null : getBoolean(value);
    }

    public static boolean getBoolean(String key, Map<String, ?> params, boolean def) {
        Boolean value = getBoolean(key, params);
        return value == null ? def : value;
    }

    private static Object first(Object value) {
        if (value instanceof String[]) {
            String[] values = (String[]) value;
            return values.length == 0 ? null : values[0];
        }
        return value;
    }
}
