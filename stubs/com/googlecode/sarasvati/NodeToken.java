package com.googlecode.sarasvati;

/**
 * Stand-in for the workflow engine library's node token: one visit of a node. Equality is identity.
 */
public interface NodeToken {

    Long getId();

    Node getNode();

    ExecutionType getExecutionType();

    boolean isComplete();

    GraphProcess getProcess();
}
