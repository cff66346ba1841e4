package com.inet.xportal.web.scanner;

/**
 * Stand-in for the portal host's annotation scanner base: at start the host calls analysis() with
 * each class that carries one of the annotations the subclass's XPortalAnnotationScanner lists.
 */
public abstract class AnnotationScanner {
    public abstract void analysis(String className);

    /**
     * True when clazz extends or implements parent (directly or not).
     */
    protected boolean isExtendedFrom(Class<?> clazz, Class<?> parent) {
        return clazz != parent && parent.isAssignableFrom(clazz);
    }
}
