/*
 * Runtime-retained annotation for types; its one element, context, has no default and must be
 * given.
 */
package com.inet.workflow.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPortalWorkflowBizRule {

    String context();
}
