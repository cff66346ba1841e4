package com.inet.xportal.xdb.query.impl;

import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.mongodb.client.model.Accumulators;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.BsonField;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.Sorts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.bson.conversions.Bson;

/**
 * Stand-in for the portal host's document query: builds the MongoDB filter, sort, projection and
 * grouping stages that the persistence layer hands to the driver.
 */
public class QueryImpl<T> implements Query {
    private final List<Node> filters = new ArrayList<Node>();
    private Bson sort;
    private Bson fields;
    private String[] projection = {};
    private String[] grouped;
    private String groupKey;

    @Override
    public FieldEnd<T> field(String name) {
        return new FieldEnd<T>(this, name);
    }

    @Override
    public CriteriaEnd criteria(String name) {
        return new CriteriaEnd(this, name);
    }

    @Override
    public Criteria and(Criteria... criteria) {
        return join(true, criteria);
    }

    @Override
    public Criteria or(Criteria... criteria) {
        return join(false, criteria);
    }

    @Override
    public QueryImpl<T> order(String order) {
        sort = order.startsWith("-") ? Sorts.descending(order.substring(1))
                : Sorts.ascending(order.startsWith("+") ? order.substring(1) : order);
        return this;
    }

    @Override
    public QueryImpl<T> projection(String... names) {
        projection = names;
        return this;
    }

    /** FIRST is the only operator: each field keeps its value in the group's first record. */
    @Override
    public QueryImpl<T> group(GroupOperator operator, String... names) {
        grouped = names;
        return this;
    }

    /** Groups on this field instead of the grouped fields. */
    public QueryImpl<T> group(String key) {
        groupKey = key;
        return this;
    }

    /** Only the fields (include) or all but the fields (exclude) come back; the id always does. */
    public QueryImpl<T> retrievedFields(boolean include, String... names) {
        fields = include ? Projections.include(names) : Projections.exclude(names);
        return this;
    }

    /** The MongoDB filter: all conditions of the query. */
    public Bson filter() {
        List<Bson> all = new ArrayList<Bson>();
        for (Node node : filters) {
            all.add(node.toBson());
        }
        return all.isEmpty() ? new Document() : Filters.and(all);
    }

    /** The sort, or null. */
    public Bson sort() {
        return sort;
    }

    /** The fields to return, or null for all. */
    public Bson fields() {
        return fields != null || projection.length == 0 ? fields : Projections.include(projection);
    }

    /** The $group stage, or null when the query does not group. */
    public Bson groupStage() {
        if (grouped == null && groupKey == null) {
            return null;
        }
        List<String> keys = groupKey != null ? Arrays.asList(groupKey) : Arrays.asList(grouped);
        Document id = new Document();
        Set<String> names = new LinkedHashSet<String>(keys);
        names.addAll(Arrays.asList(projection));
        if (grouped != null) {
            names.addAll(Arrays.asList(grouped));
        }
        List<BsonField> firsts = new ArrayList<BsonField>();
        for (String name : names) {
            firsts.add(Accumulators.first(name, "$" + name));
        }
        for (String key : keys) {
            id.append(key, "$" + key);
        }
        return Aggregates.group(id, firsts);
    }

    private Node add(Node node) {
        node.owner = filters;
        filters.add(node);
        return node;
    }

    private Criteria join(boolean and, Criteria... criteria) {
        Node group = new Node(null, and);
        for (Criteria c : criteria) {
            Node node = (Node) c;
            node.owner.remove(node);
            node.owner = group.children;
            group.children.add(node);
        }
        return add(group);
    }

    /** A condition, or an and / or group of conditions, and the list that holds it. */
    private static final class Node implements Criteria {
        private final Bson leaf;
        private final boolean and;
        private final List<Node> children = new ArrayList<Node>();
        private List<Node> owner;

        Node(Bson leaf, boolean and) {
            this.leaf = leaf;
            this.and = and;
        }

        Bson toBson() {
            if (leaf != null) {
                return leaf;
            }
            List<Bson> all = new ArrayList<Bson>();
            for (Node child : children) {
                all.add(child.toBson());
            }
            return and ? Filters.and(all) : Filters.or(all);
        }
    }

    /** The conditions on one field; each is added to the query, which is returned. */
    public static final class FieldEnd<T> {
        private final QueryImpl<T> query;
        private final String name;

        FieldEnd(QueryImpl<T> query, String name) {
            this.query = query;
            this.name = name;
        }

        private QueryImpl<T> with(Bson condition) {
            query.add(new Node(condition, true));
            return query;
        }

        /** Equal, or for an array field: holds the value. */
        public QueryImpl<T> equal(Object value) {
            return with(Filters.eq(name, value));
        }

        /** Not equal; a missing field matches. */
        public QueryImpl<T> notEqual(Object value) {
            return with(Filters.ne(name, value));
        }

        /** One of the values, or for an array field: holds one of them. */
        public QueryImpl<T> in(Collection<?> values) {
            return with(Filters.in(name, values));
        }

        public QueryImpl<T> greaterThanOrEq(Object value) {
            return with(Filters.gte(name, value));
        }

        public QueryImpl<T> lessThanOrEq(Object value) {
            return with(Filters.lte(name, value));
        }

        /** The array field holds the value (or the field equals it). */
        public QueryImpl<T> contains(String value) {
            return with(Filters.eq(name, value));
        }
    }

    /** The conditions on one field as criteria, added to the query until grouped. */
    public static final class CriteriaEnd {
        private final QueryImpl<?> query;
        private final String name;

        CriteriaEnd(QueryImpl<?> query, String name) {
            this.query = query;
            this.name = name;
        }

        private Criteria with(Bson condition) {
            return query.add(new Node(condition, true));
        }

        public Criteria equal(Object value) {
            return with(Filters.eq(name, value));
        }

        public Criteria in(Collection<?> values) {
            return with(Filters.in(name, values));
        }

        public Criteria greaterThan(Object value) {
            return with(Filters.gt(name, value));
        }

        public Criteria lessThan(Object value) {
            return with(Filters.lt(name, value));
        }

        public Criteria lessThanOrEq(Object value) {
            return with(Filters.lte(name, value));
        }
    }
}
