package com.inet.xportal.web.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the portal host's text templates: ${name} placeholders.
 */
public final class TemplateUtil {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

    private TemplateUtil() {
    }

    /**
     * The template with each ${key} replaced by its value; placeholders without a value stay.
     */
    public static String contentBuilder(String template, Map<String, Object> values) {
        if (template == null || values == null) {
            return template;
        }
        Matcher m = PLACEHOLDER.matcher(template);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            Object value = values.get(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value.toString()));
        }
        return m.appendTail(out).toString();
    }
}
