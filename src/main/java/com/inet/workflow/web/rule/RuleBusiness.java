/*
 * Base for rule classes picked up by the rule scanner; subclasses compute a result from the global
 * variables and the task, reading values through getVariable.
 */
package com.inet.workflow.web.rule;

import com.inet.workflow.web.GlobalVariable;
import com.inet.workflow.web.data.VariableProxy;
import com.inet.workflow.web.model.TaskModel;

/**
 * <code>RuleBusiness</code> defines a abstract class for implement rule business.<br>
 *
 */
public abstract class RuleBusiness {

    public abstract Object execution(GlobalVariable gvars, TaskModel task);

    /**
     * Yields null when gvars is null or lacks the name; a VariableProxy whose isProxy() is false
     * is unwrapped to its value, while one still flagged as a proxy comes back as is.
     */
    protected final Object getVariable(GlobalVariable gvars, String name) {
        Object res = null;
        if (gvars != null) {
            res = gvars.getVariable(name);
            if (res != null && res instanceof VariableProxy) {
                VariableProxy proxy = (VariableProxy) res;
                if (!proxy.isProxy()) {
                    res = proxy.getValue();
                }
            }
        }
        return res;
    }
}
