package com.inet.xportal.nosql.web.bo;

/**
 * Stand-in for the portal host's key/value store; abstract, so that the only bean of it is the
 * qualified {@link CloudPairValueBO}. The plug-in only injects it.
 */
public abstract class AbstractPairValueBO {
}
