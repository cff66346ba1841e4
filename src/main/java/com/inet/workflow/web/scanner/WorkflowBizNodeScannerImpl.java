/*
 * Turns each scanned class that is annotated as a workflow business and extends
 * WorkflowBusinessContext into a BusinessDataDTO. The DTO holds the class, name, image, icons,
 * path and an optional bean name, and is cached in the node manager keyed by the annotation's
 * name. The bean name is linked only if the register cache, filled from @Named business classes,
 * already holds it.
 */
package com.inet.workflow.web.scanner;

import com.inet.workflow.web.annotation.XPortalWorkflowBusiness;
import com.inet.workflow.web.cache.WorkflowBizNodeManager;
import com.inet.workflow.web.cache.WorkflowBizRegisterManager;
import com.inet.workflow.web.data.BusinessDataDTO;
import com.inet.workflow.web.node.WorkflowBusinessContext;
import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.scanner.AnnotationScanner;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>WorkflowBizNodeScannerImpl</code> scanner business class
 *
 */
@XPortalAnnotationScanner(annotations = {"com.inet.workflow.web.annotation.XPortalWorkflowBusiness"}, order = 7000f)
public class WorkflowBizNodeScannerImpl extends AnnotationScanner {

    private static final Logger logger = LoggerFactory.getLogger(WorkflowBizNodeScannerImpl.class);

    @Override
    public void analysis(String clazzName) {
        Class<?> clazz = ClassUtils.forName(clazzName);
        // Both tests must pass; a class that carries the annotation but does not extend the
        // context is skipped without a log entry.
        if (clazz.isAnnotationPresent(XPortalWorkflowBusiness.class) && isExtendedFrom(clazz, WorkflowBusinessContext.class)) {
            XPortalWorkflowBusiness workflow = clazz.getAnnotation(XPortalWorkflowBusiness.class);
            BusinessDataDTO data = new BusinessDataDTO();
            data.setClazz(clazz);
            data.setName(workflow.name());
            if (StringUtils.hasLength(workflow.bean())) {
                // An unknown bean name is dropped silently and the DTO's bean stays unset, so
                // which beans count depends on what the register holds when this class is
                // analysed.
                if (WorkflowBizRegisterManager.INSTANCE.register().contains(workflow.bean())) {
                    data.setBeanName(workflow.bean());
                }
            }
            data.setImage(workflow.image());
            data.setOpenIcon(workflow.openIcon());
            data.setCompleteIcon(workflow.completeIcon());
            data.setPath(workflow.path());
            logger.debug("Class {} with name {}", clazzName, data.getName());
            WorkflowBizNodeManager.INSTANCE.cache().setItem(workflow.name(), data);
        }
    }

}
