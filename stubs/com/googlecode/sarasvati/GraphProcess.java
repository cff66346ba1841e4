package com.googlecode.sarasvati;

/**
 * Stand-in for the workflow engine library's process: one run of a graph.
 */
public interface GraphProcess {

    /** True while a token is active or an arc token waits at a join. */
    boolean isExecuting();

    boolean isComplete();

    Graph getGraph();
}
