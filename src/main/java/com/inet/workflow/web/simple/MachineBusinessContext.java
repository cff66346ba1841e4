package com.inet.workflow.web.simple;

import com.inet.workflow.web.annotation.XPortalWorkflowBusiness;
import com.inet.workflow.web.node.WorkflowBusinessContext;

/**
 * <code>MachineBusinessContext</code> the business context where the decision is taken by the machine
 *
 */
@XPortalWorkflowBusiness(name = "machine")
public class MachineBusinessContext extends WorkflowBusinessContext {

    /**
     * Always true, so nodes using this business have their decision taken by the machine.
     */
    @Override
    protected boolean machineDecision() {
        return true;
    }

}
