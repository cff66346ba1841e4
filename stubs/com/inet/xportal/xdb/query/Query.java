package com.inet.xportal.xdb.query;

import com.inet.xportal.xdb.query.impl.QueryImpl;

/**
 * Stand-in for the portal host's document query: conditions that are all met, order, projection
 * and grouping.
 */
public interface Query {
    /** A condition on the field, added to the query. */
    QueryImpl.FieldEnd<?> field(String name);

    /** A condition on the field as a criterion, to be grouped with and or or. */
    QueryImpl.CriteriaEnd criteria(String name);

    /** All of the criteria, taken out of where they were and added to the query as one. */
    Criteria and(Criteria... criteria);

    /** Any of the criteria, taken out of where they were and added to the query as one. */
    Criteria or(Criteria... criteria);

    /** Sorts on the field: "name" or "+name" ascending, "-name" descending. */
    Query order(String order);

    /** The fields kept in each result. */
    Query projection(String... fields);

    /** One result per distinct value of the fields, each field taken with the operator. */
    Query group(GroupOperator operator, String... fields);
}
