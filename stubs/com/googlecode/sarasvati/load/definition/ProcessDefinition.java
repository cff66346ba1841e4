package com.googlecode.sarasvati.load.definition;

import java.util.List;

/**
 * Stand-in for the workflow engine library's process definition: what a graph is loaded from.
 */
public interface ProcessDefinition {

    String getName();

    List<? extends NodeDefinition> getNodes();

    List<? extends ExternalDefinition> getExternals();
}
