/*
 * Records each scanned class that carries @Named and extends AbstractBusiness in the business
 * register, keyed by the @Named value; the node scanner checks these keys when it links a business
 * bean.
 */
package com.inet.workflow.web.scanner;

import com.inet.workflow.web.cache.WorkflowBizRegisterManager;
import com.inet.workflow.web.node.AbstractBusiness;
import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.scanner.AnnotationScanner;

import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;

/**
 * <code>WorkflowBizRegisterScannerImpl</code> scanner business class
 *
 */
@XPortalAnnotationScanner(annotations = {"javax.inject.Named"}, order = 1000f)
public class WorkflowBizRegisterScannerImpl extends AnnotationScanner {

    @Override
    public void analysis(String clazzName) {
        Class<?> clazz = ClassUtils.forName(clazzName);
        // A @Named class outside the AbstractBusiness hierarchy is ignored, so other injected
        // beans never enter the register.
        if (clazz.isAnnotationPresent(Named.class) && isExtendedFrom(clazz, AbstractBusiness.class)) {
            Named named = clazz.getAnnotation(Named.class);
            WorkflowBizRegisterManager.INSTANCE.register().setItem(named.value(), clazz);
        }
    }

}
