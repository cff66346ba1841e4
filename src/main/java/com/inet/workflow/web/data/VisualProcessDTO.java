/*
 * Bundles a process graph with its task nodes, its arcs and a task list for display, and clears
 * the graph's content before keeping it.
 */
package com.inet.workflow.web.data;

import com.inet.workflow.web.model.ArcConditionModel;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.workflow.web.model.TaskModel;
import com.inet.workflow.web.model.TaskNodeModel;

import java.util.ArrayList;
import java.util.List;

public class VisualProcessDTO {

    private final GraphProcessModel graph;
    private final List<TaskNodeModel> nodes;
    private final List<ArcConditionModel> arcs;
    /**
     * Starts empty and is reachable only through getTasks, which returns this same list, so
     * callers fill it in place.
     */
    private final List<TaskModel> tasks = new ArrayList<>();
    /**
     * Fixed at 100 and has no setter.
     */
    private final int step = 100;

    public VisualProcessDTO(GraphProcessModel graph) {
        // Nodes and arcs are left null here.
        this(graph, null, null);
    }

    public VisualProcessDTO(GraphProcessModel graph, List<TaskNodeModel> nodes, List<ArcConditionModel> arcs) {
        this.graph = graph;
        // Clears content on the caller's own graph object, and a null graph throws
        // NullPointerException.
        this.graph.setContent(null);
        this.nodes = nodes;
        this.arcs = arcs;
    }

    /**
     * @return the graph
     */
    public GraphProcessModel getGraph() {
        return graph;
    }

    /**
     * @return the nodes
     */
    public List<TaskNodeModel> getNodes() {
        return nodes;
    }

    /**
     * @return the arcs
     */
    public List<ArcConditionModel> getArcs() {
        return arcs;
    }

    /**
     * @return the tasks
     */
    public List<TaskModel> getTasks() {
        return tasks;
    }

    /**
     * @return the step
     */
    public int getStep() {
        return this.step;
    }
}
