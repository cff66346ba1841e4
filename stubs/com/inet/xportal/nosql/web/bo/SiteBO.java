package com.inet.xportal.nosql.web.bo;

/**
 * Stand-in for the portal host's site registry bean; the plug-in only injects it.
 */
public class SiteBO {
}
