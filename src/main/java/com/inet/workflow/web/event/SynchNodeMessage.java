package com.inet.workflow.web.event;

import com.inet.workflow.web.GlobalVariable;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.web.event.SynEventMessage;

/**
 * The node event send by the workflow machine.
 * 
 */
public class SynchNodeMessage implements SynEventMessage {

    /**
     * Only used by Java serialization. Keep it fixed while the field layout stays compatible; a
     * new value breaks deserializing messages written with the old one.
     */
    private static final long serialVersionUID = 4314384365502557900L;

    /**
     * Null until setTask is called. No getter here substitutes a default, so handlers must cope
     * with a missing task.
     */
    private TaskModel task;

    /**
     * Null until setGraph is called. It is held as given, not copied on set or get.
     */
    private GraphProcessModel graph;

    private GlobalVariable variable;

    private String processUUID;

    private String zone;

    private String context;

    private String siteID;

    private String executorCode;

    private String executorName;

    /**
     * Defaults to false. The node is treated as a machine node only after setMachineNode(true).
     */
    private boolean machineNode = false;

    /**
     * Defaults to false. A sender that never calls setEndNode reports an ordinary node.
     */
    private boolean endNode = false;

    /**
     * A task model of the workflow machine.
     * 
     * @return the task
     */
    public TaskModel getTask() {
        return task;
    }

    /**
     * A task model of the workflow machine.
     * 
     * @param task
     *            the task to set
     */
    public void setTask( TaskModel task ) {
        this.task = task;
    }

    /**
     * @return the variable
     */
    public GlobalVariable getVariable() {
        return variable;
    }

    /**
     * @param variable
     *            the variable to set
     */
    public void setVariable( GlobalVariable variable ) {
        this.variable = variable;
    }

    /**
     * A model of the current process in the workflow machine.
     * 
     * @return the graph
     */
    public GraphProcessModel getGraph() {
        return graph;
    }

    /**
     * A model of the current process in the workflow machine.
     * 
     * @param graph
     *            the graph to set
     */
    public void setGraph( GraphProcessModel graph ) {
        this.graph = graph;
    }

    /**
     * @return the processUUID
     */
    public String getProcessUUID() {
        return processUUID;
    }

    /**
     * @param processUUID
     *            the processUUID to set
     */
    public void setProcessUUID( String processUUID ) {
        this.processUUID = processUUID;
    }

    /**
     * @return the zone
     */
    public String getZone() {
        return zone;
    }

    /**
     * @param zone
     *            the zone to set
     */
    public void setZone( String zone ) {
        this.zone = zone;
    }

    /**
     * @return the context
     */
    public String getContext() {
        return context;
    }

    /**
     * @param context
     *            the context to set
     */
    public void setContext( String context ) {
        this.context = context;
    }

    /**
     * @return the siteID
     */
    public String getSiteID() {
        return siteID;
    }

    /**
     * @param siteID
     *            the siteID to set
     */
    public void setSiteID( String siteID ) {
        this.siteID = siteID;
    }

    /**
     * @return the executorCode
     */
    public String getExecutorCode() {
        return executorCode;
    }

    /**
     * @param executorCode
     *            the executorCode to set
     */
    public void setExecutorCode( String executorCode ) {
        this.executorCode = executorCode;
    }

    /**
     * @return the executorName
     */
    public String getExecutorName() {
        return executorName;
    }

    /**
     * @param executorName
     *            the executorName to set
     */
    public void setExecutorName( String executorName ) {
        this.executorName = executorName;
    }

    /**
     * @return true if this node is a machine node.
     */
    public boolean isMachineNode() {
        return machineNode;
    }

    /**
     * @param machineNode
     *            is the node a machine node.
     */
    public void setMachineNode( boolean machineNode ) {
        this.machineNode = machineNode;
    }

    /**
     * @return the endNode
     */
    public boolean isEndNode() {
        return endNode;
    }

    /**
     * @param endNode the endNode to set
     */
    public void setEndNode( boolean endNode ) {
        this.endNode = endNode;
    }

}
