package com.inet.workflow.web.node;

import com.inet.workflow.web.model.TaskModel;

/**
 * <code>WorkflowNode</code> defines a specific interface for node execution.<br>
 *
 */
public interface WorkflowNode {

    /**
     * Runs the node for the given task within its business context.
     */
    void execute(WorkflowBusinessContext ctx, TaskModel task);

}
