/*
 * Holds one graph node's type, join type and parameter, start flag and guard, on top of the name
 * and custom properties kept by GraphMemberState. The constructor trims guard and join parameter,
 * but the setters store them as given. copy clones the settings under a name from
 * getNextUniqueName. equals and hashCode add all five fields to the superclass result.
 */
package com.inet.workflow.web.graph.model;

import com.googlecode.sarasvati.JoinType;

import java.util.Map;
import java.util.Set;

public class NodeState extends GraphMemberState {
  private final String type;

  private JoinType joinType;

  private String joinParam;

  private boolean isStart;

  private String guard;

  public NodeState( String name, String type, JoinType joinType, String joinParam, boolean isStart, String guard,
                    Map<String, String> customProperties ) {
    super( name, customProperties );
    this.type = type;
    this.joinType = joinType;
    // Null stays null; otherwise outer whitespace is cut, so " a " and "a" build equal nodes.
    this.joinParam = joinParam == null ? null : joinParam.trim();
    this.isStart = isStart;
    this.guard = guard == null ? null : guard.trim();
  }

  public String getType() {
    return type;
  }

  public JoinType getJoinType() {
    return joinType;
  }

  public void setJoinType( JoinType joinType ) {
    this.joinType = joinType;
  }

  public String getJoinParam() {
    return joinParam;
  }

  public void setJoinParam( String joinParam ) {
    this.joinParam = joinParam;
  }

  public boolean isStart() {
    return isStart;
  }

  public void setStart( boolean isStart ) {
    this.isStart = isStart;
  }

  public String getGuard() {
    return guard;
  }

  public void setGuard( String guard ) {
    this.guard = guard;
  }

  /**
   * Only the name changes: it comes from getNextUniqueName with usedNames, and every other field
   * carries over as is.
   */
  public NodeState copy( Set<String> usedNames ) {
    return new NodeState( getNextUniqueName( usedNames ), this.type, this.joinType, this.joinParam, this.isStart,
                          this.guard, getCustomProperties() );
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // A null field adds 0 before the next multiply by 31, and 1231 and 1237 are the usual true and
    // false hash constants.
    result = prime * result + (guard == null ? 0 : guard.hashCode());
    result = prime * result + (isStart ? 1231 : 1237);
    result = prime * result + (joinParam == null ? 0 : joinParam.hashCode());
    result = prime * result + (joinType == null ? 0 : joinType.hashCode());
    result = prime * result + (type == null ? 0 : type.hashCode());
    return result;
  }

  @Override
  public boolean equals( Object obj ) {
    if (this == obj) {
      return true;
    }
    // The superclass check runs first, so nodes that differ in name or custom properties are
    // unequal whatever their own fields hold.
    if (!super.equals( obj )) {
      return false;
    }
    if (!(obj instanceof NodeState)) {
      return false;
    }
    NodeState other = (NodeState)obj;
    if (guard == null) {
      if (other.guard != null) {
        return false;
      }
    } else if (!guard.equals( other.guard )) {
      return false;
    }
    if (isStart != other.isStart) {
      return false;
    }
    if (joinParam == null) {
      if (other.joinParam != null) {
        return false;
      }
    } else if (!joinParam.equals( other.joinParam )) {
      return false;
    }
    if (joinType == null) {
      if (other.joinType != null) {
        return false;
      }
    } else if (!joinType.equals( other.joinType )) {
      return false;
    }
    if (type == null) {
      if (other.type != null) {
        return false;
      }
    } else if (!type.equals( other.type )) {
      return false;
    }
    return true;
  }

}
