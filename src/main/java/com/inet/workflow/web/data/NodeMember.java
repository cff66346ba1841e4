package com.inet.workflow.web.data;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * The users who may act on a node. Each member is a JSON object with usercode and username.
 */
public class NodeMember {

    private String nodeName;
    /**
     * Starts empty and mutable; callers fill it through getMembers().
     */
    private final List<JSONObject> members = new ArrayList<>();

    /**
     * @return the nodeName
     */
    public String getNodeName() {
        return nodeName;
    }

    /**
     * @param nodeName the nodeName to set
     */
    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * @return the members
     */
    public List<JSONObject> getMembers() {
        return members;
    }
}
