package com.inet.xportal.xdb.persistence;

/**
 * Stand-in for the portal host's JSON document marker, the type argument of the queries.
 */
public class JSONDB {
}
