package com.inet.xportal.protocol.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the portal host's mail message: subject, parameters (the body under
 * "body.message"), sender and receivers (the aliases).
 */
public class AckMessageImpl {
    private final Object source;
    private final String subject;
    private final String content;
    private final String type;
    private final Map<String, Object> params;
    private final long time;
    private final List<String> alias = new ArrayList<String>();
    private String sender;

    public AckMessageImpl(Object source, String subject, String content, String type, Map<String, Object> params,
            long time) {
        this.source = source;
        this.subject = subject;
        this.content = content;
        this.type = type;
        this.params = params;
        this.time = time;
    }

    public Object getSource() {
        return source;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public long getTime() {
        return time;
    }

    /**
     * The receivers (mutable).
     */
    public List<String> getAlias() {
        return alias;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
