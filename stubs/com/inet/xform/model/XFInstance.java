package com.inet.xform.model;

/**
 * Stand-in for the form renderer's model instance (no data).
 */
public class XFInstance {
}
