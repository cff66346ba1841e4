package com.inet.workflow.web.node;

import com.inet.workflow.web.WorkflowEngine;

/**
 * <code>WorkflowProcess</code> defines a specific interface for graph process execution.<br>
 *
 * Note:<br>
 * The business is also allowed to impl this interface in its own logic<br>
 */
public interface WorkflowProcess {

    /**
     * To execute relate graph logic<br>
     *
     * @param ctx
     * @see WorkflowBusinessContext
     * @see WorkflowEngine
     */
    void execute(WorkflowEngine ctx);

}
