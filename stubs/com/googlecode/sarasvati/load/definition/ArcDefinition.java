package com.googlecode.sarasvati.load.definition;

/**
 * Stand-in for the workflow engine library's arc definition: to a node of this graph, or to node
 * {@code to} inside external {@code external}.
 */
public interface ArcDefinition {

    String getName();

    String getTo();

    String getExternal();

    boolean isToExternal();
}
