package com.inet.workflow.web.simple;

import com.inet.workflow.web.ProcessConstant;
import com.inet.workflow.web.annotation.XPortalWorkflowBusiness;
import com.inet.workflow.web.node.WorkflowBusinessContext;

/**
 * <code>DefaultBusinessContext</code> the default business
 *
 */
@XPortalWorkflowBusiness(name = ProcessConstant.WORKFLOW_DEFAULT_BUSINESS)
public class DefaultBusinessContext extends WorkflowBusinessContext {
    // business already impl from base
    // please do not override it
}
