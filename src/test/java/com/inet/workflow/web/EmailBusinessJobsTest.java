package com.inet.workflow.web;

import static com.inet.workflow.web.AttachmentJobsTest.openTask;
import static com.inet.workflow.web.AttachmentJobsTest.publish;
import static com.inet.workflow.web.AttachmentJobsTest.start;
import static com.inet.workflow.web.PortalCalls.logged;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.inet.workflow.web.annotation.XPortalWorkflowBusiness;
import com.inet.workflow.web.node.WorkflowBusinessContext;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * The e-mail in-service (svcIn WorkflowEmailBusiness): the mail sent when a node's task is created, as the
 * mail stand-in writes it on the log "portal.mail".
 */
class EmailBusinessJobsTest {
    private static final String Z = "Z-EmailBusinessJobsTest";

    /** A host's node type whose bean properties carry the mail settings. */
    @XPortalWorkflowBusiness(name = "testmail")
    public static class MailNode extends WorkflowBusinessContext {
        private String sender;
        private String receivers;
        private String subject;
        private String body;

        public String getSender() {
            return sender;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }

        public String getReceivers() {
            return receivers;
        }

        public void setReceivers(String receivers) {
            this.receivers = receivers;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }
    }

    /** Another node type, with a subject alone. */
    @XPortalWorkflowBusiness(name = "testnotice")
    public static class NoticeNode extends WorkflowBusinessContext {
        private String subject;

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }
    }

    /** Completes the process's open task as alice with the variable amount; returns the mails sent meanwhile. */
    private static List<JSONObject> executeFirst(String process) throws Exception {
        String task = openTask(Z, process);
        StringBuilder log = new StringBuilder();
        assertEquals(200, logged(log, "alice", "cloud/workflow/mytask/execution", "task", task, "direction", "approve", "_amount", "42").status);
        List<JSONObject> mails = new ArrayList<>();
        for (String line : log.toString().split("\n")) {
            if (line.contains(" portal.mail - ")) {
                mails.add(JSONObject.fromObject(line.substring(line.indexOf(" - ") + 3)).getJSONObject("message"));
            }
        }
        return mails;
    }

    /** The node's sender, receivers, subject and body (with the String variables filled in) make the mail, also after a node type with other properties ran. */
    @Test
    void mailFromNodeProperties() throws Exception {
        String notice = start(Z, publish(Z, "Notice", new String[] {"A"}, new String[] {"N", "type", "testnotice", "svcIn", "WorkflowEmailBusiness", "subject", "Notice"}));
        assertEquals("Notice", executeFirst(notice).get(0).getString("subject"));

        String process = start(Z, publish(Z, "Mail", new String[] {"A"}, new String[] {"M", "type", "testmail",
            "svcIn", "WorkflowEmailBusiness", "sender", "boss@example.org", "receivers", "carol@example.org,dan@example.org",
            "subject", "Request", "body", "Request ${brief} of ${amount} by ${author_name}, ${missing}"}));

        List<JSONObject> mails = executeFirst(process);
        assertEquals(1, mails.size());
        assertEquals("boss@example.org", mails.get(0).getString("sender"));
        assertEquals(JSONArray.fromObject("['carol@example.org','dan@example.org']"), mails.get(0).getJSONArray("alias"));
        assertEquals("Request", mails.get(0).getString("subject"));
        assertEquals("Request B1 of 42 by Alice Archer, ${missing}", mails.get(0).getJSONObject("params").getString("body.message"));
    }

    /** On a shipped node type the mail still goes out, sent by the process author to no one. */
    @Test
    void mailOnShippedType() throws Exception {
        String process = start(Z, publish(Z, "Plain", new String[] {"A"}, new String[] {"B", "svcIn", "WorkflowEmailBusiness"}));

        List<JSONObject> mails = executeFirst(process);
        assertEquals(1, mails.size());
        assertEquals("alice", mails.get(0).getString("sender"));
        assertEquals(0, mails.get(0).getJSONArray("alias").size());
    }
}
