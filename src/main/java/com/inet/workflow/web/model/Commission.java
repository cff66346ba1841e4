package com.inet.workflow.web.model;

import com.inet.xportal.web.annotation.XPortalModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registered as model "wflcommissionmodel" with json-xstream output. The creator lets the
 * authorized persons act for them from formDate to toDate, both milliseconds since the epoch.
 */
@XPortalModel(name = "wflcommissionmodel", result = "json-xstream")
public class Commission {
  private String uuid;

  private String zone;

  private String context;

  private String creator;

  /**
   * Starts empty so queries and callers never meet null. The setter accepts null, which removes
   * that guarantee.
   */
  private List<String> authorizedPerson = new ArrayList<String>();

  private long formDate;

  private long toDate;

  private String note;

  /**
   * Defaults to the time this object is constructed. setCreated overwrites it when a stored
   * commission is loaded.
   */
  private long created = new Date().getTime();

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
   * @return the authorizedPerson
   */
  public List<String> getAuthorizedPerson() {
    return authorizedPerson;
  }

  /**
   * @param authorizedPerson
   *          the authorizedPerson to set
   */
  public void setAuthorizedPerson( List<String> authorizedPerson ) {
    this.authorizedPerson = authorizedPerson;
  }

  /**
   * @return the formDate
   */
  public long getFormDate() {
    return formDate;
  }

  /**
   * @param formDate
   *          the formDate to set
   */
  public void setFormDate( long formDate ) {
    this.formDate = formDate;
  }

  /**
   * @return the toDate
   */
  public long getToDate() {
    return toDate;
  }

  /**
   * @param toDate
   *          the toDate to set
   */
  public void setToDate( long toDate ) {
    this.toDate = toDate;
  }

  /**
   * @return the note
   */
  public String getNote() {
    return note;
  }

  /**
   * @param note
   *          the note to set
   */
  public void setNote( String note ) {
    this.note = note;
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

}
