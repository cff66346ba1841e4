package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the portal host's scanner registration: the annotations (class names) a scanner
 * analyses, and its order (ascending; no order runs between).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XPortalAnnotationScanner {
    String[] annotations();

    float order() default 5000f;
}
