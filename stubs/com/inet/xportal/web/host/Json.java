package com.inet.xportal.web.host;

import java.util.Collection;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;
import net.sf.json.util.JSONUtils;

/**
 * Part of the portal host stand-in: writes beans, maps, lists and plain values as JSON (json-lib,
 * cycles left out).
 */
public final class Json {
    private Json() {
    }

    public static JsonConfig config() {
        JsonConfig config = new JsonConfig();
        config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
        return config;
    }

    /**
     * The value as JSON text: null, a string, a number or boolean, an array or an object.
     */
    public static String write(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof CharSequence || value instanceof Character || value instanceof Enum) {
            return JSONUtils.quote(value.toString());
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof JSON) {
            return value.toString();
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            return JSONArray.fromObject(value, config()).toString();
        }
        return JSONObject.fromObject(value, config()).toString();
    }

    /**
     * The value as JSON for a log line; a value json-lib cannot read is written as its text.
     */
    public static String line(Object value) {
        try {
            return write(value);
        } catch (RuntimeException ex) {
            return write(String.valueOf(value));
        }
    }
}
