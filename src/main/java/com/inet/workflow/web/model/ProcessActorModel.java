package com.inet.workflow.web.model;

import com.inet.xportal.web.annotation.XPortalModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as model "wflprocactormodel" with json-xstream output. States which actors may start
 * the graph graphProcessUUID in a zone and context, and through which serviceUri.
 */
@XPortalModel(name = "wflprocactormodel", result = "json-xstream")
public class ProcessActorModel {
  private String uuid;

  private String zone;

  private String context;

  private String graphProcessUUID;

  private String serviceUri;

  private String name;

  private String brief;

  /**
   * Starts empty so callers can read it without a null check. The setter accepts null, which
   * removes that guarantee.
   */
  private List<String> actors = new ArrayList<String>();

  private boolean userAllowed = false;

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
   * @return the serviceUri
   */
  public String getServiceUri() {
    return serviceUri;
  }

  /**
   * @param serviceUri
   *          the serviceUri to set
   */
  public void setServiceUri( String serviceUri ) {
    this.serviceUri = serviceUri;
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
   * @return the userAllowed
   */
  public boolean isUserAllowed() {
    return userAllowed;
  }

  /**
   * @param userAllowed
   *          the userAllowed to set
   */
  public void setUserAllowed( boolean userAllowed ) {
    this.userAllowed = userAllowed;
  }

}
