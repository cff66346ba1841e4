package com.googlecode.sarasvati.load.definition;

import java.util.List;

/**
 * Stand-in for the workflow engine library's custom properties of a node or external.
 */
public interface CustomDefinition {

    /** The custom content: DOM elements. */
    List<Object> getCustom();
}
