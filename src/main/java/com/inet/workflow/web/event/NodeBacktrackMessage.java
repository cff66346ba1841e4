package com.inet.workflow.web.event;

import com.inet.xportal.web.event.EventMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The message a workflow sends to the bus system when tasks of a graph are opened again by a
 * backtrack.
 * 
 */
public class NodeBacktrackMessage implements EventMessage {

    /**
     * Only used by Java serialization. Changing it makes copies serialized with the old value fail
     * to deserialize.
     */
    private static final long serialVersionUID = 7016495375120894113L;

    private String graphID;

    /**
     * Starts empty and mutable; senders add the uuids of the reopened tasks through getTasks().
     */
    private final List<String> tasks = new ArrayList<String>();

    /**
     * @return the graphID
     */
    public String getGraphID() {
        return graphID;
    }

    /**
     * @param graphID
     *            the graphID to set
     */
    public void setGraphID( String graphID ) {
        this.graphID = graphID;
    }

    /**
     * @return the tasks
     */
    public List<String> getTasks() {
        return tasks;
    }

}
