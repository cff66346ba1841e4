package com.inet.xportal.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the portal host's page request annotation: the URI a data service is served at,
 * the action class handed to it and the kind of result.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XPortalPageRequest {
    String uri();

    boolean inherit() default true;

    boolean transaction() default false;

    String result() default "json-xstream";

    int xssLevel() default 0;

    String action() default "";
}
