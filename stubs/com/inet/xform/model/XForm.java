package com.inet.xform.model;

/**
 * Stand-in for the form renderer's form: its model instance.
 */
public class XForm {
    private final XFInstance instance = new XFInstance();

    public XFInstance getModelInstance() {
        return instance;
    }
}
