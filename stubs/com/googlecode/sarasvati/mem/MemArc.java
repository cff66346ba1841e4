package com.googlecode.sarasvati.mem;

import com.googlecode.sarasvati.Arc;
import com.googlecode.sarasvati.util.SvUtil;

/**
 * Stand-in for the workflow engine library's in-memory arc. A null or blank name is stored as
 * {@link Arc#DEFAULT_ARC}.
 */
public class MemArc implements Arc {

    private final String name;
    final MemNode start;
    final MemNode end;

    MemArc(String name, MemNode start, MemNode end) {
        this.name = norm(name);
        this.start = start;
        this.end = end;
    }

    /** The arc name a completion asks for: blank means the default arc, other names are kept as is. */
    static String norm(String name) {
        return SvUtil.nullIfBlank(name) == null ? DEFAULT_ARC : name;
    }

    public String getName() { return name; }
    public MemNode getStartNode() { return start; }
    public MemNode getEndNode() { return end; }

    @Override
    public String toString() {
        return start + " -" + name + "-> " + end;
    }
}
