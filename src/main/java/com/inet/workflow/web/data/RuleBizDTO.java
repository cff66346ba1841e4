package com.inet.workflow.web.data;

/**
 * What the rule scanner keeps of a rule bean: its class and the context under which its result
 * goes into the rule variables.
 */
public class RuleBizDTO {

    private Class<?> bizclass;
    private String context;

    /**
     * @return the bizclass
     */
    public Class<?> getBizclass() {
        return bizclass;
    }

    /**
     * @param bizclass the bizclass to set
     */
    public void setBizclass(Class<?> bizclass) {
        this.bizclass = bizclass;
    }

    /**
     * @return the context
     */
    public String getContext() {
        return context;
    }

    /**
     * @param context the context to set
     */
    public void setContext(String context) {
        this.context = context;
    }
}
