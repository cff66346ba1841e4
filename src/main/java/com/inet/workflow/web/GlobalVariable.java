package com.inet.workflow.web;

import com.inet.workflow.web.data.VariableProxy;
import com.inet.workflow.web.util.BusinessUtil;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Holds process variables in a map keyed by the ProcessConstant names; site, zone and context are
 * plain fields outside the map, so getVariables() and proxyVariables() never include them.
 */
public class GlobalVariable {
    private final Map<String, VariableProxy> variables;
    private String site;
    private String zone;
    private String context;


    /**
     * Constructs {@code GlobalVariable}.
     *
     * @param variables variables.
     */
    public GlobalVariable(Map<String, VariableProxy> variables) {
        // A null map becomes an empty one so lookups never fail; a non-null map is held directly,
        // not copied, so every setter writes into the caller's map.
        this.variables = variables == null ? new HashMap<String, VariableProxy>() : variables;
    }
    /**
     * Gets process ID.
     *
     * @return a process ID.
     */
    public String getProcess() {
        VariableProxy proxy = getVariable(ProcessConstant.PROCESS);
        if (proxy == null) {
            // An absent key yields "", but a present entry holding null yields null; a non-String
            // value fails with ClassCastException.
            return "";
        }
        return (String) proxy.getValue();
    }

    /**
     * Sets process ID.
     *
     * @param processID a process ID.
     */
    public void setProcess(String processID) {
        setVariable(ProcessConstant.PROCESS, new VariableProxy(processID));
    }

    /**
     * Gets zone.
     *
     * @return a zone.
     */
    public String getZone() {
        return zone;
    }

    /**
     * Sets zone.
     *
     * @param zone a zone.
     */
    public void setZone(String zone) {
        this.zone = zone;
    }

    /**
     * Gets site.
     *
     * @return a site.
     */
    public String getSite() {
        return site;
    }

    /**
     * Sets site.
     *
     * @param site a site.
     */
    public void setSite(String site) {
        this.site = site;
    }

    /**
     * Gets context.
     *
     * @return a context.
     */
    public String getContext() {
        return context;
    }

    /**
     * Sets context.
     *
     * @param context a context.
     */
    public void setContext(String context) {
        this.context = context;
    }

    /**
     * Gets author of this process instance.
     *
     * @return an author.
     */
    public String getAuthor() {
        VariableProxy proxy = getVariable(ProcessConstant.AUTHOR_CODE);
        if (proxy == null) {
            return "";
        }
        return (String) proxy.getValue();
    }

    /**
     * Sets author of this process instance.
     *
     * @param author an author.
     */
    public void setAuthor(String author) {
        setVariable(ProcessConstant.AUTHOR_CODE, new VariableProxy(author));
    }

    /**
     * Gets author name.
     *
     * @return an author name.
     */
    public String getAuthorName() {
        VariableProxy proxy = getVariable(ProcessConstant.AUTHOR_NAME);
        if (proxy == null) {
            return "";
        }
        return (String) proxy.getValue();
    }

    /**
     * Sets author name.
     *
     * @param aAuthorName a author name.
     */
    public void setAuthorName(String aAuthorName) {
        setVariable(ProcessConstant.AUTHOR_NAME, new VariableProxy(aAuthorName));
    }

    /**
     * Gets task actor.
     *
     * @return a task actor.
     */
    public String getActor() {
        VariableProxy proxy = getVariable(ProcessConstant.TASK_ACTOR);
        if (proxy == null) {
            return "";
        }
        return (String) proxy.getValue();
    }

    /**
     * Sets task actor.
     *
     * @param aActor a task actor.
     */
    public void setActor(String aActor) {
        setVariable(ProcessConstant.TASK_ACTOR, new VariableProxy(aActor));
    }

    /**
     * Gets task ID.
     *
     * @return a task ID.
     */
    public String getTaskID() {
        VariableProxy proxy = getVariable(ProcessConstant.TASK_ID);
        if (proxy == null) {
            return "";
        }
        return (String) proxy.getValue();
    }

    /**
     * Sets task ID.
     *
     * @param taskID a task ID.
     */
    public void setTaskID(String taskID) {
        setVariable(ProcessConstant.TASK_ID, new VariableProxy(taskID));
    }

    /**
     * Gets task actor ID.
     *
     * @return a task actor ID.
     */
    public String getTaskActorID() {
        VariableProxy proxy = getVariable(ProcessConstant.TASK_ACTOR_ID);
        if (proxy == null) {
            return "";
        }
        return (String) proxy.getValue();
    }

    /**
     * Sets task actor ID.
     *
     * @param taskActorID a task actor ID.
     */
    public void setTaskActorID(String taskActorID) {
        setVariable(ProcessConstant.TASK_ACTOR_ID, new VariableProxy(taskActorID));
    }

    /**
     * Sets a brief variable name.
     *
     * @param brief a brief variable name.
     */
    public void setBrief(String brief) {
        setVariable(ProcessConstant.TASK_BRIEF, new VariableProxy(brief));
    }

    /**
     * Gets a brief variable name.
     *
     * @return a brief variable name.
     */
    public String getBrief() {
        VariableProxy proxy = getVariable(ProcessConstant.TASK_BRIEF);
        if (proxy == null) {
            return "";
        }
        return (String) proxy.getValue();
    }

    /**
     * Gets additional attributes.
     *
     * @return additional attributes with JSON format.
     */
    public JSONObject getAttribute() {
        VariableProxy proxy = getVariable(ProcessConstant.TASK_ATTRIBUTES);
        if (proxy == null) {
            // An absent entry yields a new empty object each call, so edits to it are kept only
            // after passing it to setAttribute.
            return new JSONObject();
        }
        // A stored value comes back from the database as a bean, not a JSONObject.
        return JSONObject.fromObject(proxy.getValue());
    }

    /**
     * Sets additional attributes.
     *
     * @param attributesObj additional attributes.
     */
    public void setAttribute(JSONObject attributesObj) {
        setVariable(ProcessConstant.TASK_ATTRIBUTES, new VariableProxy(attributesObj));
    }

    /**
     * Sets variable.
     *
     * @param key variable name.
     * @param variable a variable value.
     */
    public void setVariable(String key, VariableProxy variable) {
        // Replaces any entry already stored under the key.
        variables.put(key, variable);
    }

    /**
     * Gets a variable value.
     *
     * @param key variable name.
     * @return a variable value.
     */
    public VariableProxy getVariable(String key) {
        return variables.get(key);
    }

    /**
     * Gets variable map.
     *
     * @return process variables.
     */
    public Map<String, VariableProxy> getVariables() {
        // Returns the live map, so changes here change this object's state.
        return variables;
    }

    public Map<String, Object> proxyVariables() {
        return BusinessUtil.proxyVariables(getVariables());
    }
}
