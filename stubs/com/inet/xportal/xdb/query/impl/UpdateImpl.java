package com.inet.xportal.xdb.query.impl;

import org.bson.Document;
import org.bson.conversions.Bson;

/**
 * Stand-in for the portal host's document update: the fields to set on every matching record.
 */
public class UpdateImpl {
    private final Document values = new Document();

    public UpdateImpl set(String field, Object value) {
        values.append(field, value);
        return this;
    }

    /** The MongoDB update ($set), or null when nothing is set. */
    public Bson toUpdate() {
        return values.isEmpty() ? null : new Document("$set", values);
    }
}
