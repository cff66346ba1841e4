package com.inet.workflow.web.data;

import java.io.File;

import org.apache.shiro.util.StringUtils;

/**
 * The process variable proxy.
 *
 */
public class VariableProxy {

    private Object value;
    private String mimetype;
    private String name;

    public VariableProxy() {

    }

    /**
     * Another proxy is unwrapped one level. Its mimetype and name are copied only when its value
     * is a File, and otherwise they are empty. Any other argument, null included, is stored as the
     * value with an empty mimetype and name.
     */
    public VariableProxy(Object value) {
        if (value != null && value instanceof VariableProxy) {
            this.value = ((VariableProxy) value).getValue();
            if (this.value instanceof File) {
                this.mimetype = ((VariableProxy) value).getMimetype();
                this.name = ((VariableProxy) value).getName();
            } else {
                this.mimetype = "";
                this.name = "";
            }
        } else {
            this.value = value;
            this.mimetype = "";
            this.name = "";
        }
    }

    public VariableProxy(String id, String mimetype, String name) {
        this.value = id;
        this.mimetype = mimetype;
        this.name = name;
    }

    /**
     * A file still to be stored, with its mimetype and name.
     */
    public VariableProxy(File value, String mimetype, String name) {
        this.value = value;
        this.mimetype = mimetype;
        this.name = name;
    }

    /**
     * @return the value
     */
    public Object getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * @return the mimetype
     */
    public String getMimetype() {
        return mimetype;
    }

    /**
     * @param mimetype the mimetype to set
     */
    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * The variable is empty or not ?
     *
     * @return
     */
    public boolean emptyVariable() {
        // Only a null value counts as empty, so an empty string or an empty file does not.
        return getValue() == null;
    }

    /**
     * Lazy file component: a file with mime type and name.
     *
     * @return
     */
    public boolean lazyProxy() {
        // This needs a File value plus a non-empty mimetype and name. A File wrapped through the
        // one-argument constructor fails until both are set.
        return getValue() instanceof File
                && StringUtils.hasLength(getMimetype())
                && StringUtils.hasLength(getName());
    }

    public boolean isProxy() {
        // This is true only for a non-empty String value once the mimetype and name are both
        // non-empty, for example after the setters are called.
        return getValue() instanceof String
                && StringUtils.hasLength((String) getValue())
                && StringUtils.hasLength(getMimetype())
                && StringUtils.hasLength(getName());

    }

}
