package com.googlecode.sarasvati.load.definition;

/**
 * Stand-in for the workflow engine library's external arc definition: an arc leaving node
 * {@code from} inside an external.
 */
public interface ExternalArcDefinition extends ArcDefinition {

    String getFrom();
}
