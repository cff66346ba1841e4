package com.googlecode.sarasvati.mem;

import com.googlecode.sarasvati.Graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the workflow engine library's in-memory graph: nodes and arcs in document order,
 * nodes imported from externals included.
 */
public class MemGraph implements Graph {

    private final String name;
    final List<MemNode> nodes = new ArrayList<>();
    final List<MemArc> arcs = new ArrayList<>();

    MemGraph(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public List<MemNode> getNodes() { return Collections.unmodifiableList(nodes); }

    void add(MemNode node) {
        node.id = nodes.size() + 1;
        node.graph = this;
        nodes.add(node);
    }

    /** The arcs leaving ({@code out}) or entering the node, in document order. */
    List<MemArc> arcs(MemNode node, boolean out) {
        List<MemArc> result = new ArrayList<>();
        for (MemArc arc : arcs) {
            if ((out ? arc.start : arc.end) == node) {
                result.add(arc);
            }
        }
        return result;
    }
}
