package com.googlecode.sarasvati.mem;

import com.googlecode.sarasvati.GraphProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the workflow engine library's in-memory process: the active node tokens (created and
 * not yet complete) and the arc tokens waiting at joins.
 */
public class MemGraphProcess implements GraphProcess {

    final MemGraph graph;
    final List<MemNodeToken> active = new ArrayList<>();
    final List<MemArcToken> pending = new ArrayList<>();

    MemGraphProcess(MemGraph graph) {
        this.graph = graph;
    }

    public MemGraph getGraph() { return graph; }
    public boolean isComplete() { return active.isEmpty() && pending.isEmpty(); }
    public boolean isExecuting() { return !isComplete(); }
}
