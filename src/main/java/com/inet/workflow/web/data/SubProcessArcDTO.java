package com.inet.workflow.web.data;

import com.inet.workflow.web.model.TaskNodeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the arc check: start tells which end is an external (0 none, 1 the first, 2 the
 * second), and nodes lists the task nodes of that external graph.
 */
public class SubProcessArcDTO {

    private int start;
    /**
     * Starts empty and mutable; callers fill it through getNodes().
     */
    private final List<TaskNodeModel> nodes = new ArrayList<>();

    /**
     * @return the start
     */
    public int getStart() {
        return start;
    }

    /**
     * @param start the start to set
     */
    public void setStart(int start) {
        this.start = start;
    }

    /**
     * @return the nodes
     */
    public List<TaskNodeModel> getNodes() {
        return nodes;
    }
}
