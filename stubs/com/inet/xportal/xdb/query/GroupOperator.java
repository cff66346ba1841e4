package com.inet.xportal.xdb.query;

/**
 * Stand-in for the portal host's group accumulators: FIRST keeps the first value of each group.
 */
public enum GroupOperator {
    FIRST
}
