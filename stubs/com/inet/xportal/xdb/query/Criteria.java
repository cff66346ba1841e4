package com.inet.xportal.xdb.query;

/**
 * Stand-in for the portal host's query criterion: one condition or a group of them, made by a
 * query's criteria, and and or.
 */
public interface Criteria {
}
