package com.inet.xportal.xdb.business;

import org.bson.types.ObjectId;

/**
 * Stand-in for the portal host's document store helper: turns a record uuid into the stored id.
 */
public final class BaseDBStore {
    /** Matches no record: the driver never generates an all-zero id. */
    private static final ObjectId NONE = new ObjectId(new byte[12]);

    private BaseDBStore() {
    }

    /**
     * The {@code _id} of the record whose uuid is given (its ObjectId hex); an id that matches
     * nothing when the uuid is null or no ObjectId hex.
     */
    public static ObjectId getId(String uuid) {
        return uuid != null && ObjectId.isValid(uuid) ? new ObjectId(uuid) : NONE;
    }
}
