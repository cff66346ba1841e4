package com.inet.workflow.web.model;

import com.inet.xportal.web.annotation.XPortalModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as model "wflgraphprocessmodel" with json-xstream output. One record holds one
 * version of a process definition: content is the process XML, and version is a VersionState name.
 */
@XPortalModel(name = "wflgraphprocessmodel", result = "json-xstream")
public class GraphProcessModel {
  private String uuid;

  private String name;

  private String brief;

  private String type;

  private String zone;

  private String applyToService;

  /**
   * Held as the enum constant's name; a request without a version leaves it null, and creation
   * sets DESIGN.
   */
  private String version;

  /**
   * The uuid of the graph this one was copied from. Null for a graph created from scratch.
   */
  private String parent;

  private String content;

  /**
   * Starts empty so callers can read it without a null check.
   */
  private List<String> nodeTypes = new ArrayList<String>();

  private String creatorCode;

  private String creatorName;

  /**
   * Zero means no time was set yet.
   */
  private long created;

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
   * @return the type
   */
  public String getType() {
    return type;
  }

  /**
   * @param type
   *          the type to set
   */
  public void setType( String type ) {
    this.type = type;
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
   * @return the version
   */
  public String getVersion() {
    return version;
  }

  /**
   * @param version
   *          the version to set
   */
  public void setVersion( String version ) {
    this.version = version;
  }

  /**
   * @return the parent
   */
  public String getParent() {
    return parent;
  }

  /**
   * @param parent
   *          the parent to set
   */
  public void setParent( String parent ) {
    this.parent = parent;
  }

  /**
   * @return the content
   */
  public String getContent() {
    return content;
  }

  /**
   * @param content
   *          the content to set
   */
  public void setContent( String content ) {
    this.content = content;
  }

  /**
   * @return the nodeTypes
   */
  public List<String> getNodeTypes() {
    return nodeTypes;
  }

  /**
   * @param nodeTypes
   *          the nodeTypes to set
   */
  public void setNodeTypes( List<String> nodeTypes ) {
    this.nodeTypes = nodeTypes;
  }

  /**
   * @return the creatorCode
   */
  public String getCreatorCode() {
    return creatorCode;
  }

  /**
   * @param creatorCode
   *          the creatorCode to set
   */
  public void setCreatorCode( String creatorCode ) {
    this.creatorCode = creatorCode;
  }

  /**
   * @return the creatorName
   */
  public String getCreatorName() {
    return creatorName;
  }

  /**
   * @param creatorName
   *          the creatorName to set
   */
  public void setCreatorName( String creatorName ) {
    this.creatorName = creatorName;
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
