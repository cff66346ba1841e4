package com.inet.workflow.web.node;

import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.web.context.WebContext;

/**
 * <code>AbstractBusiness</code>
 *
 */
public abstract class AbstractBusiness {

    /**
     * Assigned by setCtx. Every helper below reads it, so calling one before setCtx throws a
     * NullPointerException.
     */
    protected WorkflowBusinessContext ctx;

    /**
     * @param ctx
     */
    protected final void setCtx(WorkflowBusinessContext ctx) {
        this.ctx = ctx;
    }

    protected final <T> T loadBusiness(String bean, Class<T> clazz) {
        return WebContext.INSTANCE.cache().getBean(bean, clazz);
    }

    @SuppressWarnings("unchecked")
    protected final <T> T getProperty(String name) {
        // Reads the node's local properties, not the globals. T comes from the assignment target.
        return (T) ctx.getLocalVariable(name);
    }

    protected final Object getVariable(String name) {
        return ctx.getVariable(name);
    }

    protected final TaskModel loadTaskModel() {
        return ctx.loadExecuteTask();
    }

    protected final GraphProcessModel loadGraphModel() {
        return ctx.GraphModel();
    }

    /**
     * Will be called a valid node is completed <br>
     * Note: leave decision is not alterable
     *
     * @param task
     */
    public void afterNodeCompleted(TaskModel task) {
    }

    /**
     * Will be called before a global variable will be updated in database<br>
     * Note: you can do the changes before it will be updated in database
     *
     * @param task
     * @param backtrack true when the node is being backtracked
     */
    public void beforeVariableUpdate(TaskModel task, boolean backtrack) {
    }

    /**
     * Will be called after a global variable was updated in database<br>
     *
     * @param task
     * @param backtrack true when the node is being backtracked
     */
    public void afterVariableUpdate(TaskModel task, boolean backtrack) {
    }

}
