package com.inet.workflow.web.model;

import com.inet.xportal.web.annotation.XPortalModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as model "wflactormapmodel" with json-xstream output. Maps an actor name within a
 * zone and context to the user names that act as it.
 */
@XPortalModel(name = "wflactormapmodel", result = "json-xstream")
public class ActorMapModel {
  private String uuid;

  private String zone;

  private String context;

  private String actor;

  private String name;

  /**
   * Starts empty and mutable so callers can add and remove without a null check. The setter
   * accepts null, which removes that guarantee.
   */
  private List<String> members = new ArrayList<String>();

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
   * @return the actor
   */
  public String getActor() {
    return actor;
  }

  /**
   * @param actor
   *          the actor to set
   */
  public void setActor( String actor ) {
    this.actor = actor;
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
   * @return the members
   */
  public List<String> getMembers() {
    return members;
  }

  /**
   * @param members
   *          the members to set
   */
  public void setMembers( List<String> members ) {
    this.members = members;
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
