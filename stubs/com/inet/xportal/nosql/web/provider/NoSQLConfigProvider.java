package com.inet.xportal.nosql.web.provider;

/**
 * Stand-in for the portal host's NoSQL configuration of a plug-in, handed to its content facade.
 */
public interface NoSQLConfigProvider {
    /** Whether the database client is shared with the other plug-ins. */
    boolean clientShare();

    /** Whether records are kept apart per context. */
    boolean contextEnabled();
}
