package com.googlecode.sarasvati.mem;

import com.googlecode.sarasvati.External;

/**
 * Stand-in for the workflow engine library's in-memory external: a named import of another graph.
 */
public class MemExternal implements External {

    private final String name;
    private final MemGraph externalGraph;

    MemExternal(String name, MemGraph externalGraph) {
        this.name = name;
        this.externalGraph = externalGraph;
    }

    public String getName() { return name; }
    public MemGraph getExternalGraph() { return externalGraph; }
}
