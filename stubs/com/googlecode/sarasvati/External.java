package com.googlecode.sarasvati;

/**
 * Stand-in for the workflow engine library's external: a graph imported into another under a name.
 */
public interface External {

    String getName();

    Graph getExternalGraph();
}
