package com.inet.workflow.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets these attributes be read by reflection. Only name has no default and must
 * always be given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPortalWorkflowBusiness {

    /**
     * Bean followed as Name in XPrtal Application Thread
     *
     * @return
     */
    String name();

    /**
     * Mapping Bean name for BeanFactory
     *
     * @return
     */
    String bean() default "";

    /**
     * Path for image, SVG/PNG/JPEG
     *
     * @return
     */
    String image() default "";

    /**
     * Open task
     *
     * @return
     */
    String openIcon() default "";

    /**
     * Complete task
     *
     * @return
     */
    String completeIcon() default "";

    String path() default "";
}
