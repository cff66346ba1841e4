package com.googlecode.sarasvati;

/**
 * Stand-in for the workflow engine library's join types: when arriving arc tokens start a node.
 */
public enum JoinType {
    /** Every arriving arc token starts the node. */
    OR,
    /** The node starts once every input arc holds an arc token. */
    AND,
    /** The node starts once every input arc with the arriving arc's name holds an arc token. */
    LABEL_AND
}
