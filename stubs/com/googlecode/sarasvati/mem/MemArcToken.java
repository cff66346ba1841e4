package com.googlecode.sarasvati.mem;

/**
 * Stand-in for the workflow engine library's arc token: a completed token travelling one arc. It is
 * pending until a join consumes it into its child token.
 */
class MemArcToken {

    final MemArc arc;
    final MemNodeToken parent;
    MemNodeToken child;

    MemArcToken(MemArc arc, MemNodeToken parent) {
        this.arc = arc;
        this.parent = parent;
    }
}
