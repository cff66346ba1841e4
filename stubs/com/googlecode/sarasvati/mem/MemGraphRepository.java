package com.googlecode.sarasvati.mem;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the workflow engine library's in-memory graph repository (one per engine): the last
 * graph loaded under each name.
 */
public class MemGraphRepository {

    private final Map<String, MemGraph> graphs = new HashMap<>();

    /** Adds the graph, replacing any graph of that name. */
    public void addGraph(MemGraph graph) {
        graphs.put(graph.getName(), graph);
    }

    /** The graph of that name, or null. */
    public MemGraph getLatestGraph(String name) {
        return graphs.get(name);
    }
}
