package com.googlecode.sarasvati;

/**
 * Stand-in for the workflow engine library's engine: starts processes and moves their tokens.
 */
public interface Engine {

    /** Starts a process of the graph at its start nodes. */
    GraphProcess startProcess(Graph graph);

    /** Completes the token and follows its node's output arcs with that name. */
    void complete(NodeToken token, String arcName);

    /** Completes the token once and follows every output arc named by one of the names. */
    void completeMany(NodeToken token, String... arcNames);

    /** Undoes what followed the completed token and runs its node again. */
    void backtrack(NodeToken token);
}
