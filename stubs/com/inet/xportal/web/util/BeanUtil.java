package com.inet.xportal.web.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the portal host's bean helper.
 */
public final class BeanUtil {
    private BeanUtil() {
    }

    /**
     * The JavaBeans properties of the class (inherited ones too) that have both a getter and a
     * setter, except "class" and the excluded names.
     */
    public static List<String> getProperties(Class<?> clazz, String[] excludes) {
        List<String> excluded = excludes == null ? new ArrayList<String>() : Arrays.asList(excludes);
        List<String> names = new ArrayList<String>();
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(clazz).getPropertyDescriptors()) {
                if (pd.getReadMethod() != null && pd.getWriteMethod() != null && !"class".equals(pd.getName())
                        && !excluded.contains(pd.getName())) {
                    names.add(pd.getName());
                }
            }
        } catch (IntrospectionException ex) {
            throw new IllegalArgumentException(clazz.getName(), ex);
        }
        return names;
    }
}
