package com.googlecode.sarasvati.load.definition;

import com.googlecode.sarasvati.JoinType;

import java.util.List;

/**
 * Stand-in for the workflow engine library's node definition.
 */
public interface NodeDefinition {

    String getName();

    String getType();

    JoinType getJoinType();

    String getJoinParam();

    boolean isStart();

    String getGuard();

    /** The custom properties, or null. */
    CustomDefinition getCustom();

    Integer getX();

    Integer getY();

    List<? extends ArcDefinition> getArcs();
}
