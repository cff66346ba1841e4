/*
 * Wraps a list of arc conditions as a search result whose total is the list size, along with a
 * zone URI and a variables map. It works out three flags once, at construction. systemEnabled and
 * defaultEnabled record whether any arc reports them, and allEnabled is true exactly when
 * defaultEnabled is false. After construction only zoneUri can change.
 */
package com.inet.workflow.web.data;

import com.inet.workflow.web.model.ArcConditionModel;
import com.inet.xportal.nosql.web.data.SearchDTO;

import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;

/**
 * The task instance result.
 *
 */
public class TaskInstanceDTO extends SearchDTO<ArcConditionModel> {

    private boolean systemEnabled = false;
    private boolean defaultEnabled = false;
    private boolean allEnabled = false;
    private String zoneUri;
    private final Map<String, VariableProxy> variables;

    public TaskInstanceDTO(String zoneUri, Map<String, VariableProxy> variables, SearchDTO<ArcConditionModel> dto) {
        // A null search result becomes a null list, which gives a total of zero.
        this(zoneUri, variables, dto == null ? null : dto.getItems());
    }

    public TaskInstanceDTO(String zoneUri, Map<String, VariableProxy> variables, List<ArcConditionModel> list) {
        super(list, list == null ? 0 : list.size());
        this.zoneUri = zoneUri;
        this.variables = variables;
        // Example: for arcs [A reporting default, B reporting system], both defaultEnabled and
        // systemEnabled end up true and allEnabled stays false.
        if (!CollectionUtils.isEmpty(list)) {
            for (ArcConditionModel model : list) {
                if (model.defaultEnabled()) {
                    defaultEnabled = true;
                }
                if (model.systemEnabled()) {
                    systemEnabled = true;
                }
            }
        }
        // When no arc reports default, allEnabled becomes true, and a null or empty list counts as
        // no arc.
        if (!defaultEnabled) {
            allEnabled = true;
        }
    }

    /**
     * @return the zoneUri
     */
    public String getZoneUri() {
        return zoneUri;
    }

    /**
     * @param zoneUri the zoneUri to set
     */
    public void setZoneUri(String zoneUri) {
        this.zoneUri = zoneUri;
    }

    /**
     * @return the systemEnabled
     */
    public boolean isSystemEnabled() {
        return systemEnabled;
    }

    /**
     * @return the defaultEnabled
     */
    public boolean isDefaultEnabled() {
        return defaultEnabled;
    }

    /**
     * @return the allEnabled
     */
    public boolean isAllEnabled() {
        return allEnabled;
    }

    /**
     * @return the variables
     */
    public Map<String, VariableProxy> getVariables() {
        return variables;
    }
}
