package com.inet.workflow.web.model;

import com.inet.xportal.web.annotation.XPortalModel;

/**
 * Registered as model "wflscripttemplatemodel" with json-xstream output. A named condition that
 * arcs reference by uuid through scriptTemplateID; its condition replaces the arc's own.
 */
@XPortalModel(name = "wflscripttemplatemodel", result = "json-xstream")
public class ScriptTemplate {
  private String uuid;

  private String zone;

  private String name;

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
