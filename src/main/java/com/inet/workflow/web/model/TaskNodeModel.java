package com.inet.workflow.web.model;

import com.inet.xportal.web.annotation.XPortalModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * Registered as model "wfltaskactormodel" with json-xstream output. joinType is held as a String
 * here, while NodeState uses the JoinType enum. Nothing in this class converts or validates it.
 */
@XPortalModel(name = "wfltaskactormodel", result = "json-xstream")
public class TaskNodeModel {
  private String uuid;

  private String graphProcessUUID;

  private String zone;

  private String nodeName;

  private String zoneUri;

  /**
   * All flags start false, and x and y start at 0, until set.
   */
  private boolean start = false;

  private boolean endway = false;

  private boolean automatic = false;

  private boolean multiDecision = false;

  private String guard;

  private String joinParam;

  private String joinType;

  private String type;

  private String processDefinition;

  /**
   * Derived by setProcessDefinition, yet setExternal can still change it afterwards. Whichever
   * setter runs last decides the value, so binding order matters.
   */
  private boolean external = false;

  private int x;

  private int y;

  /**
   * The collections and attributes start empty so callers can add without a null check. The
   * setters accept null, which removes that guarantee.
   */
  private Map<String, String> customProperties = new HashMap<String, String>();

  private JSONObject attributes = new JSONObject();

  private List<String> svcIn = new ArrayList<String>();

  private List<String> svcOut = new ArrayList<String>();

  private List<String> actors = new ArrayList<String>();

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
   * @return the start
   */
  public boolean isStart() {
    return start;
  }

  /**
   * @param start
   *          the start to set
   */
  public void setStart( boolean start ) {
    this.start = start;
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
   * @return the automatic
   */
  public boolean isAutomatic() {
    return automatic;
  }

  /**
   * @param automatic
   *          the automatic to set
   */
  public void setAutomatic( boolean automatic ) {
    this.automatic = automatic;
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
   * @return the guard
   */
  public String getGuard() {
    return guard;
  }

  /**
   * @param guard
   *          the guard to set
   */
  public void setGuard( String guard ) {
    this.guard = guard;
  }

  /**
   * @return the joinParam
   */
  public String getJoinParam() {
    return joinParam;
  }

  /**
   * @param joinParam
   *          the joinParam to set
   */
  public void setJoinParam( String joinParam ) {
    this.joinParam = joinParam;
  }

  /**
   * @return the joinType
   */
  public String getJoinType() {
    return joinType;
  }

  /**
   * @param joinType
   *          the joinType to set
   */
  public void setJoinType( String joinType ) {
    this.joinType = joinType;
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
   * @return the customProperties
   */
  public Map<String, String> getCustomProperties() {
    return customProperties;
  }

  /**
   * @param customProperties
   *          the customProperties to set
   */
  public void setCustomProperties( Map<String, String> customProperties ) {
    this.customProperties = customProperties;
  }

  /**
   * @return the processDefinition
   */
  public String getProcessDefinition() {
    return processDefinition;
  }

  /**
   * @param processDefinition
   *          the processDefinition to set
   */
  public void setProcessDefinition( String processDefinition ) {
    this.processDefinition = processDefinition;
    // external becomes true exactly when processDefinition is non-null and non-empty. Whitespace
    // counts as length, so " " gives true.
    setExternal( StringUtils.hasLength( processDefinition ) );
  }

  /**
   * @return the external
   */
  public boolean isExternal() {
    return external;
  }

  /**
   * @param external
   *          the external to set
   */
  public void setExternal( boolean external ) {
    this.external = external;
  }

  /**
   * @return the x
   */
  public int getX() {
    return x;
  }

  /**
   * @param x
   *          the x to set
   */
  public void setX( int x ) {
    this.x = x;
  }

  /**
   * @return the y
   */
  public int getY() {
    return y;
  }

  /**
   * @param y
   *          the y to set
   */
  public void setY( int y ) {
    this.y = y;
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
   * @return the svcIn
   */
  public List<String> getSvcIn() {
    return svcIn;
  }

  /**
   * @param svcIn
   *          the svcIn to set
   */
  public void setSvcIn( List<String> svcIn ) {
    this.svcIn = svcIn;
  }

  /**
   * @return the svcOut
   */
  public List<String> getSvcOut() {
    return svcOut;
  }

  /**
   * @param svcOut
   *          the svcOut to set
   */
  public void setSvcOut( List<String> svcOut ) {
    this.svcOut = svcOut;
  }

}
