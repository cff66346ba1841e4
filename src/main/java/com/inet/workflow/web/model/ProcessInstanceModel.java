package com.inet.workflow.web.model;

import com.inet.workflow.web.data.VariableProxy;
import com.inet.xportal.web.annotation.XPortalModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered as model "wflprocinstmodel" with json-xstream output. One record per started
 * process; graph holds the uuid of the GraphProcessModel it runs.
 */
@XPortalModel(name = "wflprocinstmodel", result = "json-xstream")
public class ProcessInstanceModel {
  private String uuid;

  private String zone;

  private String context;

  private String graph;

  private String name;

  private String brief;

  private String authorCode;

  private String authorName;

  private long created;

  /**
   * Zero while the process runs. It gets the completion time once the process ends.
   */
  private long completed = 0;

  /**
   * Starts empty so variables can be put without a null check. The setter accepts null, which
   * removes that guarantee.
   */
  private Map<String, VariableProxy> variables = new HashMap<String, VariableProxy>();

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
   * @return the graph
   */
  public String getGraph() {
    return graph;
  }

  /**
   * @param graph
   *          the graph to set
   */
  public void setGraph( String graph ) {
    this.graph = graph;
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
   * @return the authorCode
   */
  public String getAuthorCode() {
    return authorCode;
  }

  /**
   * @param authorCode
   *          the authorCode to set
   */
  public void setAuthorCode( String authorCode ) {
    this.authorCode = authorCode;
  }

  /**
   * @return the authorName
   */
  public String getAuthorName() {
    return authorName;
  }

  /**
   * @param authorName
   *          the authorName to set
   */
  public void setAuthorName( String authorName ) {
    this.authorName = authorName;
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
   * @return the variables
   */
  public Map<String, VariableProxy> getVariables() {
    return variables;
  }

  /**
   * @param variables
   *          the variables to set
   */
  public void setVariables( Map<String, VariableProxy> variables ) {
    this.variables = variables;
  }

}
