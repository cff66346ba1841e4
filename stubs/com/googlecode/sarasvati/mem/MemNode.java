package com.googlecode.sarasvati.mem;

import com.googlecode.sarasvati.Arc;
import com.googlecode.sarasvati.Engine;
import com.googlecode.sarasvati.JoinType;
import com.googlecode.sarasvati.Node;
import com.googlecode.sarasvati.NodeToken;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the workflow engine library's in-memory node. By default a pass-through node that
 * leaves on the default arc; subclasses (registered node types) override {@code execute}. The loader
 * sets the fields; the only public getters are the node properties business code ignores.
 */
public class MemNode implements Node {

    long id;
    String name;
    String type;
    String guard;
    JoinType joinType = JoinType.OR;
    String joinParam;
    boolean start;
    MemGraph graph;
    MemExternal external;
    /** The custom properties it was loaded with, to build copies for externals. */
    Map<String, String> custom = Collections.emptyMap();

    public MemNode() {
    }

    public Long getId() { return id; }
    public String getName() { return name; }
    public String getType() { return type; }
    public MemGraph getGraph() { return graph; }
    public MemExternal getExternal() { return external; }
    public String getGuard() { return guard; }
    public JoinType getJoinType() { return joinType; }
    public String getJoinParam() { return joinParam; }
    public boolean isStart() { return start; }

    /** Completes the token on the default arc. */
    @Override
    public void execute(Engine engine, NodeToken token) {
        engine.complete(token, Arc.DEFAULT_ARC);
    }

    /** Does nothing. */
    @Override
    public void backtrack(Engine engine, NodeToken token) {
    }

    @Override
    public String toString() {
        return name + (external != null ? "@" + external.getName() : "");
    }
}
