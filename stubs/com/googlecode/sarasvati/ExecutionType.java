package com.googlecode.sarasvati;

/**
 * Stand-in for the workflow engine library's execution type of a token.
 */
public enum ExecutionType {
    Forward,
    Backtracked;

    public boolean isBacktracked() {
        return this == Backtracked;
    }
}
