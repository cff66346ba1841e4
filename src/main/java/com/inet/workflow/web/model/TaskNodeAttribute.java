package com.inet.workflow.web.model;

import net.sf.json.JSONObject;

/**
 * Plain holder of per-node attributes. attributes starts as an empty JSONObject so callers can put
 * values without a null check. setAttributes accepts null, which removes that guarantee.
 */
public class TaskNodeAttribute {
  private String uuid;

  private String taskActorUUID;

  private String context;

  private String nodeName;

  /**
   * Stored as given, with no format check.
   */
  private String zoneUri;

  private JSONObject attributes = new JSONObject();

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
   * @return the nodeName
   */
  public String getNodeName() {
    return nodeName;
  }

  /**
   * @param nodeName
   *          the nodeName to set
   */
  public void setNodeName( String nodeName ) {
    this.nodeName = nodeName;
  }

  /**
   * @return the zoneUri
   */
  public String getZoneUri() {
    return zoneUri;
  }

  /**
   * @param zoneUri
   *          the zoneUri to set
   */
  public void setZoneUri( String zoneUri ) {
    this.zoneUri = zoneUri;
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

}
