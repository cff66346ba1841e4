package com.googlecode.sarasvati;

import java.util.List;

/**
 * Stand-in for the workflow engine library's graph: a loaded process definition.
 */
public interface Graph {

    String getName();

    List<? extends Node> getNodes();
}
