package com.inet.workflow.web.model;

import com.inet.xportal.web.annotation.XPortalModel;

import org.apache.shiro.util.StringUtils;

/**
 * Registered as model "wfltaskarcmodel" with json-xstream output. Ordering uses priority only, so
 * arcs that share a priority compare as equal. A stable sort keeps their input order, and a sorted
 * set keeps just one of them.
 */
@XPortalModel(name = "wfltaskarcmodel", result = "json-xstream")
public class ArcConditionModel implements Comparable<ArcConditionModel> {
  private String uuid;

  private String graphProcessUUID;

  private String taskActorUUID;

  private String arcName;

  private String arcTo;

  private String arcFrom;

  private String arcExternal;

  private String scriptTemplateID;

  private String condition;

  /**
   * Priority defaults to 0, and lower values sort first.
   */
  private int priority = 0;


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
   * @return the graphProcessUUID
   */
  public String getGraphProcessUUID() {
    return graphProcessUUID;
  }

  /**
   * @param graphProcessUUID
   *          the graphProcessUUID to set
   */
  public void setGraphProcessUUID( String graphProcessUUID ) {
    this.graphProcessUUID = graphProcessUUID;
  }

  /**
   * @return the taskActorUUID
   */
  public String getTaskActorUUID() {
    return taskActorUUID;
  }

  /**
   * @param taskActorUUID
   *          the taskActorUUID to set
   */
  public void setTaskActorUUID( String taskActorUUID ) {
    this.taskActorUUID = taskActorUUID;
  }

  /**
   * @return the arcName
   */
  public String getArcName() {
    return arcName;
  }

  /**
   * @param arcName
   *          the arcName to set
   */
  public void setArcName( String arcName ) {
    this.arcName = arcName;
  }

  /**
   * @return the arcTo
   */
  public String getArcTo() {
    return arcTo;
  }

  /**
   * @param arcTo
   *          the arcTo to set
   */
  public void setArcTo( String arcTo ) {
    this.arcTo = arcTo;
  }

  /**
   * @return the arcFrom
   */
  public String getArcFrom() {
    return arcFrom;
  }

  /**
   * @param arcFrom
   *          the arcFrom to set
   */
  public void setArcFrom( String arcFrom ) {
    this.arcFrom = arcFrom;
  }

  /**
   * @return the arcExternal
   */
  public String getArcExternal() {
    return arcExternal;
  }

  /**
   * @param arcExternal
   *          the arcExternal to set
   */
  public void setArcExternal( String arcExternal ) {
    this.arcExternal = arcExternal;
  }

  /**
   * @return the scriptTemplateID
   */
  public String getScriptTemplateID() {
    return scriptTemplateID;
  }

  /**
   * @param scriptTemplateID
   *          the scriptTemplateID to set
   */
  public void setScriptTemplateID( String scriptTemplateID ) {
    this.scriptTemplateID = scriptTemplateID;
  }

  /**
   * @return the condition
   */
  public String getCondition() {
    return condition;
  }

  /**
   * @param condition
   *          the condition to set
   */
  public void setCondition( String condition ) {
    this.condition = condition;
  }

  /**
   * @return the priority
   */
  public int getPriority() {
    return priority;
  }

  /**
   * @param priority
   *          the priority to set
   */
  public void setPriority( int priority ) {
    this.priority = priority;
  }

  /**
   * True when arcName is null or empty. Shiro's hasLength counts whitespace as length, so " "
   * gives false.
   */
  public boolean defaultEnabled() {
    return !StringUtils.hasLength( arcName );
  }

  /**
   * True when condition is null or empty. A whitespace-only condition gives false.
   */
  public boolean systemEnabled() {
    return !StringUtils.hasLength( condition );
  }

  @Override
  public int compareTo( ArcConditionModel con ) {
    // A null argument compares as equal instead of throwing.
    if (con == null) {
      return 0;
    }
    // Ascending order, for example priority 1 against 3 gives a negative result, so 1 comes first.
    return Integer.valueOf( priority ).compareTo( con.priority );
  }

}
