package com.inet.workflow.web.model;

/**
 * Plain holder with no logic. Every field starts null, and setters store values unchanged.
 */
public class ArcExCondition {

  private String uuid;

  /**
   * Holds a reference by uuid only. Nothing here checks that it resolves to a stored record.
   */
  private String arcConditionUUID;

  private String context;

  private String scriptTemplateID;

  private String condition;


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
   * @return the arcConditionUUID
   */
  public String getArcConditionUUID() {
    return arcConditionUUID;
  }


  /**
   * @param arcConditionUUID
   *          the arcConditionUUID to set
   */
  public void setArcConditionUUID( String arcConditionUUID ) {
    this.arcConditionUUID = arcConditionUUID;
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


}
