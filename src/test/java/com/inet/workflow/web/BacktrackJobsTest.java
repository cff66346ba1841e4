/*
 * Runs a three-node process built with the shared publish, start and openTask helpers and checks
 * taking back a completed task. process/backtrack lists the caller's completed tasks that can be
 * reopened, and mytask/backtrack reopens one and removes its open successor. The refusal test
 * completes two tasks so that taking back the first is too late.
 */
package com.inet.workflow.web;

import static com.inet.workflow.web.AttachmentJobsTest.openTask;
import static com.inet.workflow.web.AttachmentJobsTest.publish;
import static com.inet.workflow.web.AttachmentJobsTest.start;
import static com.inet.workflow.web.PortalCalls.call;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.inet.workflow.web.PortalCalls.Reply;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * Taking back a completed task: process/backtrack and mytask/backtrack.
 */
class BacktrackJobsTest {
    /**
     * Zone of this class, also used as the context.
     */
    private static final String Z = "Z-BacktrackJobsTest";

    /**
     * Completes the task as alice with direction approve and asserts status 200.
     */
    private static void execute(String task) throws Exception {
        assertEquals(200, call("alice", "cloud/workflow/mytask/execution", "task", task, "direction", "approve").status);
    }

    /**
     * Returns the array of the process's tasks that the given user can take back.
     */
    private static JSONArray backtrackable(String user, String process) throws Exception {
        return call(user, "cloud/workflow/process/backtrack", "process", process, "zone", Z, "context", Z).array();
    }

    /** My completed task is listed, reopens, and its open successor is removed. */
    @Test
    void backtrack() throws Exception {
        String process = start(Z, publish(Z, "Back", new String[] {"A"}, new String[] {"B"}, new String[] {"C"}));
        String taskA = openTask(Z, process);
        execute(taskA);
        String taskB = openTask(Z, process);

        // After A is completed, only taskA is listed for alice. bob, also in R1, gets an empty
        // list because he did not complete it.
        JSONArray listed = backtrackable("alice", process);
        assertEquals(1, listed.size());
        assertEquals(taskA, listed.getJSONObject(0).getString("uuid"));
        assertEquals(0, backtrackable("bob", process).size());

        // The reopened task reports status Open and an empty completor; taskB can no longer be
        // executed, and taskA can be completed again.
        JSONObject reopened = call("alice", "cloud/workflow/mytask/backtrack", "task", taskA).json();
        assertEquals("Open", reopened.getString("status"));
        assertEquals("", reopened.getString("completor"));
        assertEquals(taskA, openTask(Z, process));
        assertEquals(400, call("alice", "cloud/workflow/mytask/execution", "task", taskB, "direction", "approve").status);
        execute(taskA);
    }

    /** Refused without a task, for another user's task, and once a successor is completed. */
    @Test
    void refusals() throws Exception {
        // A and B are both completed, so C is open and A's successor is done.
        String process = start(Z, publish(Z, "Refuse", new String[] {"A"}, new String[] {"B"}, new String[] {"C"}));
        String taskA = openTask(Z, process);
        execute(taskA);
        execute(openTask(Z, process));

        // Both a missing task and bob's call on alice's task give TASK_ID_MISSED.
        assertEquals("TASK_ID_MISSED", call("alice", "cloud/workflow/mytask/backtrack").violation());
        assertEquals("TASK_ID_MISSED", call("bob", "cloud/workflow/mytask/backtrack", "task", taskA).violation());
        // Taking back A after its successor B was completed gives 400 with BACKTRACK_INVALIDATE.
        Reply late = call("alice", "cloud/workflow/mytask/backtrack", "task", taskA);
        assertEquals(400, late.status);
        assertEquals("BACKTRACK_INVALIDATE", late.violation());
        assertEquals(1, backtrackable("alice", process).size());
        // process/backtrack without a process key gives PROCESS_ID_MISSED.
        assertEquals("PROCESS_ID_MISSED", call("alice", "cloud/workflow/process/backtrack", "zone", Z).violation());
    }
}
