/*
 * Registers rule classes. A scanned class must carry both @Named and the rule annotation and must
 * extend RuleBusiness. It is then wrapped in a RuleBizDTO with its class and the annotation's
 * context, and stored in the rule cache under the @Named value.
 */
package com.inet.workflow.web.scanner;

import com.inet.workflow.web.annotation.XPortalWorkflowBizRule;
import com.inet.workflow.web.cache.WorkflowBizRuleManager;
import com.inet.workflow.web.data.RuleBizDTO;
import com.inet.workflow.web.rule.RuleBusiness;
import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.scanner.AnnotationScanner;

import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>WorkflowBizRuleScannerImpl</code> scanner rule business class
 *
 */
@XPortalAnnotationScanner(annotations = {"com.inet.workflow.web.annotation.XPortalWorkflowBizRule"})
public class WorkflowBizRuleScannerImpl extends AnnotationScanner {

    private static final Logger logger = LoggerFactory.getLogger(WorkflowBizRuleScannerImpl.class);

    @SuppressWarnings("unchecked")
    @Override
    public void analysis(String clazzName) {
        Class<?> clazz = ClassUtils.forName(clazzName);
        // If any of the three conditions is missing, the class is skipped quietly; the cache key
        // comes from @Named, while the rule context only travels inside the DTO.
        if (clazz.isAnnotationPresent(Named.class) && clazz.isAnnotationPresent(XPortalWorkflowBizRule.class) && isExtendedFrom(clazz, RuleBusiness.class)) {
            Named named = clazz.getAnnotation(Named.class);
            XPortalWorkflowBizRule rule = clazz.getAnnotation(XPortalWorkflowBizRule.class);
            logger.debug("Class {} with name {}", clazzName, rule.context());
            RuleBizDTO bizrule = new RuleBizDTO();
            bizrule.setBizclass(clazz);
            bizrule.setContext(rule.context());
            WorkflowBizRuleManager.INSTANCE.rule().setItem(named.value(), bizrule);
        }
    }
}
