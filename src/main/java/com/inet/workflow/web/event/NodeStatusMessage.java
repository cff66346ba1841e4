package com.inet.workflow.web.event;

import com.inet.workflow.web.GlobalVariable;
import com.inet.xportal.web.event.EventMessage;

/**
 * The message how a workflow send the progress of the workflow as message event
 * to the bus system.
 * 
 */
public class NodeStatusMessage implements EventMessage {

    /**
     * Only used by Java serialization. Changing it makes copies serialized with the old value fail
     * to deserialize.
     */
    private static final long serialVersionUID = 42769268551011245L;

    /**
     * All reference fields stay null until their setter is called. Nothing here checks them, so
     * receivers must allow for null.
     */
    private GlobalVariable variable;

    private String processUUID;

    private String zone;

    private String context;

    private String siteID;

    private String executorCode;

    private String executorName;

    /**
     * Defaults to false. Only setRejected changes it, so a sender that never sets it reports no
     * rejection.
     */
    private boolean rejected = false;

    /**
     * Defaults to false. A message counts as the end of the process only after
     * setProcessEnd(true).
     */
    private boolean processEnd = false;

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
     * @return the rejected
     */
    public boolean isRejected() {
        return rejected;
    }

    /**
     * @param rejected
     *            the rejected to set
     */
    public void setRejected( boolean rejected ) {
        this.rejected = rejected;
    }

    /**
     * @return the processEnd
     */
    public boolean isProcessEnd() {
        return processEnd;
    }

    /**
     * @param processEnd
     *            the processEnd to set
     */
    public void setProcessEnd( boolean processEnd ) {
        this.processEnd = processEnd;
    }

}
