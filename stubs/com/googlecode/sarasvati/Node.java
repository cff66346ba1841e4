package com.googlecode.sarasvati;

/**
 * Stand-in for the workflow engine library's node of a graph.
 */
public interface Node {

    Long getId();

    String getName();

    String getType();

    /** The graph this node lives in. */
    Graph getGraph();

    /** The innermost external this node was imported from, or null. */
    External getExternal();

    String getGuard();

    JoinType getJoinType();

    String getJoinParam();

    boolean isStart();

    /** Called when a token arrives and the guard accepts it. */
    void execute(Engine engine, NodeToken token);

    /** Called for a token undone by a backtrack. */
    void backtrack(Engine engine, NodeToken token);
}
