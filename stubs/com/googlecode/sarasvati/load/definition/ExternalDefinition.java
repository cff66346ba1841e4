package com.googlecode.sarasvati.load.definition;

import java.util.List;

/**
 * Stand-in for the workflow engine library's external definition: imports the graph named
 * {@code processDefinition} under {@code name}.
 */
public interface ExternalDefinition {

    String getName();

    String getProcessDefinition();

    /** The custom properties, or null. */
    CustomDefinition getCustom();

    Integer getX();

    Integer getY();

    List<? extends ExternalArcDefinition> getExternalArcs();
}
