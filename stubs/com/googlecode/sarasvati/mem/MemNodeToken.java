package com.googlecode.sarasvati.mem;

import com.googlecode.sarasvati.ExecutionType;
import com.googlecode.sarasvati.NodeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the workflow engine library's in-memory node token. Equality is identity.
 */
public class MemNodeToken implements NodeToken {

    private final long id;
    final MemGraphProcess process;
    final MemNode node;
    final ExecutionType executionType;
    /** The arc tokens this token was joined from, and those it sent on. */
    final List<MemArcToken> parents;
    final List<MemArcToken> children = new ArrayList<>();
    boolean complete;

    MemNodeToken(long id, MemGraphProcess process, MemNode node, List<MemArcToken> parents, ExecutionType type) {
        this.id = id;
        this.process = process;
        this.node = node;
        this.parents = parents;
        this.executionType = type;
    }

    public Long getId() { return id; }
    public MemNode getNode() { return node; }
    public ExecutionType getExecutionType() { return executionType; }
    public boolean isComplete() { return complete; }
    public MemGraphProcess getProcess() { return process; }

    @Override
    public String toString() {
        return "NodeToken[" + id + " " + node + " " + executionType + (complete ? " complete]" : "]");
    }
}
