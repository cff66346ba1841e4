package com.googlecode.sarasvati;

/**
 * Stand-in for the workflow engine library's arc: a named, directed link between two nodes.
 */
public interface Arc {

    /** The name of an unnamed arc; null, empty and blank names all mean this default. */
    String DEFAULT_ARC = "";

    String getName();

    Node getStartNode();

    Node getEndNode();
}
