/*
 * Tests how the portal's rejected and delete calls end process instances: the task status, the
 * completion time and which instances and tasks stay stored, plus the violation each call gives
 * for a missing or unmatched id. Each test publishes a graph and starts instances with the
 * AttachmentJobsTest helpers, makes the portal calls, and then checks the effects by reading the
 * task and instance beans from the web context cache.
 */
package com.inet.workflow.web;

import static com.inet.workflow.web.AttachmentJobsTest.publish;
import static com.inet.workflow.web.AttachmentJobsTest.start;
import static com.inet.workflow.web.PortalCalls.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.web.context.WebContext;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Ending instances: process/rejected and process/delete.
 */
class RejectJobsTest {
    /**
     * Passed as both zone and context in every call and query here; the PROCESS_NOT_FOUND check
     * depends on passing a context other than this one.
     */
    private static final String Z = "Z-RejectJobsTest";

    /**
     * Queries the process's tasks with Z as both zone and context and returns only the item list.
     */
    private static List<TaskModel> tasks(String process) {
        return WebContext.INSTANCE.cache().getBean(TaskBO.class).query(Z, Z, process).getItems();
    }

    /**
     * Dereferences the loaded instance directly, so it can only be used for instances that still
     * exist; a positive value is taken to mean the instance is completed.
     */
    private static long completed(String process) {
        return WebContext.INSTANCE.cache().getBean(ProcessInstanceBO.class).load(process).getCompleted();
    }

    /** Rejecting marks the open tasks Rejected and completes the instance. */
    @Test
    void reject() throws Exception {
        String process = start(Z, publish(Z, "Reject", new String[] {"A"}, new String[] {"B"}));

        // A 200 status only shows that the call was accepted; the lines after it check the
        // effects.
        assertEquals(200, call("bob", "cloud/workflow/process/rejected", "process", process, "zone", Z, "context", Z).status);
        assertEquals("Rejected", tasks(process).get(0).getStatus());
        assertEquals(1, tasks(process).size());
        assertTrue(completed(process) > 0);
        assertEquals("PROCESS_ID_MISSED", call("bob", "cloud/workflow/process/rejected", "zone", Z, "context", Z).violation());
        // The same process id under another context is not found, so the lookup matches the id and
        // the context together.
        assertEquals("PROCESS_NOT_FOUND", call("bob", "cloud/workflow/process/rejected", "process", process, "zone", Z, "context", "other").violation());
    }

    /** Deleting removes the uncompleted instances of the graph and their tasks, not the completed ones. */
    @Test
    void delete() throws Exception {
        String graph = publish(Z, "Delete", new String[] {"A"}, new String[] {"B"});
        String running = start(Z, graph);
        String rejected = start(Z, graph);
        // Rejecting one instance first completes it, which is what lets delete tell it apart from
        // the running one.
        call("alice", "cloud/workflow/process/rejected", "process", rejected, "zone", Z, "context", Z);

        assertEquals(200, call("alice", "cloud/workflow/process/delete", "graph", graph, "zone", Z, "context", Z).status);
        // The deleted instance loads as null, which is why completed() is not used for it.
        assertNull(WebContext.INSTANCE.cache().getBean(ProcessInstanceBO.class).load(running));
        assertEquals(0, tasks(running).size());
        assertEquals(1, tasks(rejected).size());
        assertTrue(completed(rejected) > 0);
        assertEquals("GRAPH_ID_MISSED", call("alice", "cloud/workflow/process/delete", "zone", Z, "context", Z).violation());
    }
}
