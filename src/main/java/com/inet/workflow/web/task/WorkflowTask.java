/*
 * Carries a task's identity and runtime data between business logic and persistence: database id,
 * uuid, graph token, name, decision, external task and graph keys, and global and process
 * variables. Only the state can change after construction. Equality prefers the uuid and falls
 * back to the name and external key when either uuid is missing.
 */
package com.inet.workflow.web.task;

import com.googlecode.sarasvati.NodeToken;
import com.inet.workflow.web.GlobalVariable;
import com.inet.workflow.web.data.TaskState;

import java.util.Map;

import org.apache.shiro.util.StringUtils;

/**
 * <code>WorkflowTask</code> the proxy between business logic and self to save in database
 *
 */
public class WorkflowTask {

    private final String uuid;

    private final long taskid;

    private final String name;

    private final String decision;

    private TaskState state;

    private final String external;

    private final String externalGraph;

    private final NodeToken token;

    private final GlobalVariable gvars;

    private final Map<String, Object> pvars;

    /**
     * Builds an unsaved task with id 0, state Open, an empty decision and graph key, and no token
     * or variables; it is identified only by uuid, name and external key.
     */
    public WorkflowTask(String uuid, String taskName, String externalTaskKey) {
        this(0L, uuid, null, TaskState.Open, taskName, "",
                externalTaskKey, "", null, null);
    }

    public WorkflowTask(long taskid,
                        String uuid,
                        NodeToken token,
                        TaskState state,
                        String taskName,
                        String decision,
                        String externalTaskKey,
                        String externalGraphKey,
                        GlobalVariable gvars,
                        Map<String, Object> pvars) {
        this.taskid = taskid;
        this.uuid = uuid;
        this.token = token;
        this.state = state;
        this.name = taskName;
        this.decision = decision;
        this.external = externalTaskKey;
        this.externalGraph = externalGraphKey;
        this.gvars = gvars;
        this.pvars = pvars;
    }

    public long getTaskid() {
        return taskid;
    }

    public String getUuid() {
        return uuid;
    }

    public TaskState getState() {
        return state;
    }

    public void setState(TaskState state) {
        this.state = state;
    }

    public String getExternal() {
        return external;
    }

    public String getExternalGraph() {
        return externalGraph;
    }

    public String getName() {
        return name;
    }

    public String getDecision() {
        return decision;
    }

    public NodeToken getToken() {
        return token;
    }

    public GlobalVariable getGvars() {
        return gvars;
    }

    public Map<String, Object> getPvars() {
        return pvars;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj || !(obj instanceof WorkflowTask)) {
            return false;
        }
        WorkflowTask ot = (WorkflowTask) obj;
        // The uuids decide only when both are non-empty, and in that case the names are ignored.
        if (StringUtils.hasLength(ot.uuid) && StringUtils.hasLength(uuid)) {
            return uuid.equals(ot.getUuid());
        } else {
            // Only the other task's external key decides this branch: if it has one, both names
            // and external keys must match; otherwise the name alone decides.
            if (StringUtils.hasLength(ot.external)) {
                return ot.name.equals(name) && ot.external.equals(external);
            }
            return ot.name.equals(name);
        }
    }

    /**
     * The name alone, as tasks that equals matches share their name.
     */
    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
