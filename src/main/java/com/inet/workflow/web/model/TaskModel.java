package com.inet.workflow.web.model;

import com.inet.workflow.web.data.CommissionData;
import com.inet.workflow.web.data.TaskNote;
import com.inet.workflow.web.data.TaskState;
import com.inet.workflow.web.util.BusinessUtil;
import com.inet.xportal.web.annotation.XPortalModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * Registered as model "wfltaskmodel" with json-xstream output. Times are kept as milliseconds
 * since the epoch, and the unit-based figures are derived on demand rather than stored.
 */
@XPortalModel(name = "wfltaskmodel", result = "json-xstream")
public class TaskModel {
  private String uuid;

  private String graphUUID;

  private String processUUID;

  private String completedTaskID;

  private String zone;

  private String context;

  private String creator;

  private String brief;

  private String applyToService;

  private String mainGraphName;

  private String processName;

  /**
   * external and externalGraph start as empty strings, not null. currentProcess treats null and
   * empty alike.
   */
  private String external = "";

  private String externalGraph = "";

  private String name;

  private String taskUUID;

  /**
   * The lists and the attributes object start empty so callers can add without a null check. The
   * setters accept null, which removes that guarantee.
   */
  private List<String> actors = new ArrayList<String>();

  private JSONObject attributes = new JSONObject();

  private List<TaskNote> notes = new ArrayList<TaskNote>();

  private String completor;

  private int timeProcess;

  private int timeUnit;

  /**
   * Zero means no value was set.
   */
  private long timeLate = 0;

  private long expiredTask = 0;

  private long taskid;

  /**
   * Defaults to the time this object is constructed. setCreated overwrites it when a stored task
   * is loaded.
   */
  private long created = new Date().getTime();

  /**
   * Zero or less means not completed, and waitTime then measures up to the current time instead.
   */
  private long completed = 0;

  /**
   * Held as the enum constant's name, so it compares against TaskState names and not against the
   * enum itself.
   */
  private String status = TaskState.Open.name();

  private String decision;

  private boolean endway = false;

  private boolean machineDecision = false;

  private boolean decisionEnabled = false;

  private boolean multiDecision = false;

  private boolean isCommission = false;

  private List<CommissionData> commissions = new ArrayList<CommissionData>();

  /**
   * @return the uuid
   */
  public String getUuid() {
    return uuid;
  }

  /**
   * @param uuid
   *          the uuid to set
   */
  public void setUuid( String uuid ) {
    this.uuid = uuid;
  }

  /**
   * @return the graphUUID
   */
  public String getGraphUUID() {
    return graphUUID;
  }

  /**
   * @param graphUUID
   *          the graphUUID to set
   */
  public void setGraphUUID( String graphUUID ) {
    this.graphUUID = graphUUID;
  }

  /**
   * @return the processUUID
   */
  public String getProcessUUID() {
    return processUUID;
  }

  /**
   * @param processUUID
   *          the processUUID to set
   */
  public void setProcessUUID( String processUUID ) {
    this.processUUID = processUUID;
  }

  /**
   * @return the completedTaskID
   */
  public String getCompletedTaskID() {
    return completedTaskID;
  }

  /**
   * @param completedTaskID
   *          the completedTaskID to set
   */
  public void setCompletedTaskID( String completedTaskID ) {
    this.completedTaskID = completedTaskID;
  }

  /**
   * @return the zone
   */
  public String getZone() {
    return zone;
  }

  /**
   * @param zone
   *          the zone to set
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
   *          the context to set
   */
  public void setContext( String context ) {
    this.context = context;
  }

  /**
   * @return the creator
   */
  public String getCreator() {
    return creator;
  }

  /**
   * @param creator
   *          the creator to set
   */
  public void setCreator( String creator ) {
    this.creator = creator;
  }

  /**
   * @return the brief
   */
  public String getBrief() {
    return brief;
  }

  /**
   * @param brief
   *          the brief to set
   */
  public void setBrief( String brief ) {
    this.brief = brief;
  }

  /**
   * @return the applyToService
   */
  public String getApplyToService() {
    return applyToService;
  }

  /**
   * @param applyToService
   *          the applyToService to set
   */
  public void setApplyToService( String applyToService ) {
    this.applyToService = applyToService;
  }

  /**
   * @return the mainGraphName
   */
  public String getMainGraphName() {
    return mainGraphName;
  }

  /**
   * @param mainGraphName
   *          the mainGraphName to set
   */
  public void setMainGraphName( String mainGraphName ) {
    this.mainGraphName = mainGraphName;
  }

  /**
   * @return the processName
   */
  public String getProcessName() {
    return processName;
  }

  /**
   * @param processName
   *          the processName to set
   */
  public void setProcessName( String processName ) {
    this.processName = processName;
  }

  /**
   * @return the external
   */
  public String getExternal() {
    return external;
  }

  /**
   * @param external
   *          the external to set
   */
  public void setExternal( String external ) {
    this.external = external;
  }

  /**
   * @return the externalGraph
   */
  public String getExternalGraph() {
    return externalGraph;
  }

  /**
   * @param externalGraph
   *          the externalGraph to set
   */
  public void setExternalGraph( String externalGraph ) {
    this.externalGraph = externalGraph;
  }

  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * @param name
   *          the name to set
   */
  public void setName( String name ) {
    this.name = name;
  }

  /**
   * @return the actors
   */
  public List<String> getActors() {
    return actors;
  }

  /**
   * @param actors
   *          the actors to set
   */
  public void setActors( List<String> actors ) {
    this.actors = actors;
  }

  /**
   * @return the taskUUID
   */
  public String getTaskUUID() {
    return taskUUID;
  }

  /**
   * @param taskUUID
   *          the taskUUID to set
   */
  public void setTaskUUID( String taskUUID ) {
    this.taskUUID = taskUUID;
  }

  /**
   * @return the attributes
   */
  public JSONObject getAttributes() {
    return attributes;
  }

  /**
   * @param attributes
   *          the attributes to set
   */
  public void setAttributes( JSONObject attributes ) {
    this.attributes = attributes;
  }

  /**
   * @return the notes
   */
  public List<TaskNote> getNotes() {
    return notes;
  }

  /**
   * @param notes
   *          the notes to set
   */
  public void setNotes( List<TaskNote> notes ) {
    this.notes = notes;
  }

  /**
   * @return the completor
   */
  public String getCompletor() {
    return completor;
  }

  /**
   * @param completor
   *          the completor to set
   */
  public void setCompletor( String completor ) {
    this.completor = completor;
  }

  /**
   * @return the timeProcess
   */
  public int getTimeProcess() {
    return timeProcess;
  }

  /**
   * @param timeProcess
   *          the timeProcess to set
   */
  public void setTimeProcess( int timeProcess ) {
    this.timeProcess = timeProcess;
  }

  /**
   * @return the timeUnit
   */
  public int getTimeUnit() {
    return timeUnit;
  }

  /**
   * @param timeUnit
   *          the timeUnit to set
   */
  public void setTimeUnit( int timeUnit ) {
    this.timeUnit = timeUnit;
  }

  /**
   * @return the timeLate
   */
  public long getTimeLate() {
    return timeLate;
  }

  /**
   * @param timeLate
   *          the timeLate to set
   */
  public void setTimeLate( long timeLate ) {
    this.timeLate = timeLate;
  }

  /**
   * @return the expiredTask
   */
  public long getExpiredTask() {
    return expiredTask;
  }

  /**
   * @param expiredTask
   *          the expiredTask to set
   */
  public void setExpiredTask( long expiredTask ) {
    this.expiredTask = expiredTask;
  }

  /**
   * @return the taskid
   */
  public long getTaskid() {
    return taskid;
  }

  /**
   * @param taskid
   *          the taskid to set
   */
  public void setTaskid( long taskid ) {
    this.taskid = taskid;
  }

  /**
   * @return the created
   */
  public long getCreated() {
    return created;
  }

  /**
   * @param created
   *          the created to set
   */
  public void setCreated( long created ) {
    this.created = created;
  }

  /**
   * @return the completed
   */
  public long getCompleted() {
    return completed;
  }

  /**
   * @param completed
   *          the completed to set
   */
  public void setCompleted( long completed ) {
    this.completed = completed;
  }

  /**
   * @return the status
   */
  public String getStatus() {
    return status;
  }

  /**
   * @param status
   *          the status to set
   */
  public void setStatus( String status ) {
    this.status = status;
  }

  /**
   * @return the decision
   */
  public String getDecision() {
    return decision;
  }

  /**
   * @param decision
   *          the decision to set
   */
  public void setDecision( String decision ) {
    this.decision = decision;
  }

  /**
   * @return the decisionEnabled
   */
  public boolean isDecisionEnabled() {
    return decisionEnabled;
  }

  /**
   * @return the machineDecision
   */
  public boolean isMachineDecision() {
    return machineDecision;
  }

  /**
   * @param machineDecision
   *          the machineDecision to set
   */
  public void setMachineDecision( boolean machineDecision ) {
    this.machineDecision = machineDecision;
  }

  /**
   * @param decisionEnabled
   *          the decisionEnabled to set
   */
  public void setDecisionEnabled( boolean decisionEnabled ) {
    this.decisionEnabled = decisionEnabled;
  }

  /**
   * @return the multiDecision
   */
  public boolean isMultiDecision() {
    return multiDecision;
  }

  /**
   * @param multiDecision
   *          the multiDecision to set
   */
  public void setMultiDecision( boolean multiDecision ) {
    this.multiDecision = multiDecision;
  }

  /**
   * @return the endway
   */
  public boolean isEndway() {
    return endway;
  }

  /**
   * @param endway
   *          the endway to set
   */
  public void setEndway( boolean endway ) {
    this.endway = endway;
  }

  /**
   * Getter and setter names differ. isCommission reads as bean property "commission", while
   * setIsCommission writes property "isCommission". Renaming either one changes how bean-based
   * binding pairs them.
   */
  public boolean isCommission() {
    return isCommission;
  }

  public void setIsCommission( boolean isCommission ) {
    this.isCommission = isCommission;
  }

  /**
   * @return the commissions
   */
  public List<CommissionData> getCommissions() {
    return commissions;
  }

  /**
   * @param commissions
   *          the commissions to set
   */
  public void setCommissions( List<CommissionData> commissions ) {
    this.commissions = commissions;
  }

  /**
   * The current process name. If the external graph is empty, the process name is returned.
   * 
   * @return the current process name
   */
  public String currentProcess() {
    // A null or empty externalGraph falls back to processName.
    return StringUtils.hasLength( getExternalGraph() ) ? getExternalGraph() : getProcessName();
  }

  /**
   * The timeUnit parameter shadows the field, so the stored timeUnit is not used here. The result
   * is expiredTask run through BusinessUtil.getMilisecondInUnit for the given unit, minus waitTime
   * in the same unit. A negative result means the elapsed time exceeds that figure.
   */
  public int lateTask( int timeUnit ) {
    return BusinessUtil.getMilisecondInUnit( expiredTask, timeUnit ) - waitTime( timeUnit );
  }

  public int waitTime( int timeUnit ) {
    // Elapsed time from created to completed, or to now when completed is zero or less, divided by
    // the unit's length in milliseconds and truncated to int. For example, with a unit of
    // 3,600,000 ms, 7,200,000 ms elapsed gives 2 and 5,400,000 ms gives 1.
    return (int)(((completed <= 0 ? new Date().getTime() : completed) - created) / BusinessUtil
        .getUnitTimeInMilisecond( timeUnit ));
  }

}
