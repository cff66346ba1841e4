/*
 * Runs whole process instances through the HTTP services and checks the tasks they produce. Each
 * test builds a graph in its own context with the static helpers, publishes it, starts it as
 * alice, then works tasks as alice, bob or carol until the instance ends. graph maps actors and
 * creates nodes; arc and actor wire them together; publish grants R1 start rights; start, task and
 * execute find and work open tasks by name. Output captured through logged is searched for
 * notification, push and decision text. completed reads the instance from the bean cache to see
 * whether it ended.
 */
package com.inet.workflow.web;

import static com.inet.workflow.web.PortalCalls.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.web.context.WebContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * Running processes: start, work tasks between users, branches, machine nodes, sub-processes,
 * reports and delegation, on graphs built through the design services. Each test uses its own
 * context; actor R1 maps to alice and R2 to bob.
 */
class ProcessRunJobsTest {

    private static final String Z = "Z-ProcessRunJobsTest";
    private static final String WF = "cloud/workflow/";

    /**
     * Asserts status 200, with the body as the failure message, and returns the reply so calls can
     * be chained, as in ok(run(...)).json().
     */
    static PortalCalls.Reply ok(PortalCalls.Reply reply) {
        assertEquals(200, reply.status, reply.body);
        return reply;
    }

    /**
     * Puts zone Z and the given context first, then the extra pairs, and prefixes uri with
     * cloud/workflow/. run("alice", "mytask/open", "C-x") posts
     * zone=Z-ProcessRunJobsTest&context=C-x to cloud/workflow/mytask/open.
     */
    static PortalCalls.Reply run(String user, String uri, String ctx, String... more) throws Exception {
        List<String> kv = new ArrayList<>(Arrays.asList("zone", Z, "context", ctx));
        kv.addAll(Arrays.asList(more));
        return call(user, WF + uri, kv.toArray(new String[0]));
    }

    /** Maps R1 and R2 and creates graph "P"+ctx with nodes given as "type:name", the first one the start. */
    static String graph(String ctx, String... nodes) throws Exception {
        // Every graph's context gets R1 mapped to alice and R2 mapped to bob; tests that need more
        // actors, such as R3, map them themselves.
        ok(run("admin", "actormap/create", ctx, "actor", "R1", "member", "alice"));
        ok(run("admin", "actormap/create", ctx, "actor", "R2", "member", "bob"));
        // The graph is named P plus the context; externalNodeRunsThePublishedSubProcess refers to
        // its sub-process by that name.
        String g = ok(run("admin", "defproc/create", ctx, "name", "P" + ctx)).json().getString("uuid");
        for (int i = 0; i < nodes.length; i++) {
            // Each spec is split at ':' into type and name, so "machine:M" gives type machine and
            // name M; a spec without a colon throws ArrayIndexOutOfBoundsException at t[1].
            String[] t = nodes[i].split(":");
            // start is true only for i == 0, which makes the first spec the start node.
            ok(run("admin", "member/create", ctx, "graph", g, "type", t[0], "name", t[1], "start", String.valueOf(i == 0)));
        }
        return g;
    }

    /**
     * Finds the node by nodeName among the actor/list items and returns its uuid. The first match
     * wins, and an unknown name fails the test with an AssertionError rather than returning null.
     */
    static String node(String g, String ctx, String name) throws Exception {
        for (Object o : ok(run("admin", "actor/list", ctx, "graph", g)).json().getJSONArray("items")) {
            if (name.equals(((JSONObject) o).getString("nodeName"))) {
                return ((JSONObject) o).getString("uuid");
            }
        }
        throw new AssertionError("no node " + name);
    }

    static void arc(String g, String ctx, String from, String to, String label, String... more) throws Exception {
        // Both node names are resolved to uuids before arc/create; extra pairs such as endext or
        // fromext are sent after the label.
        List<String> kv = new ArrayList<>(Arrays.asList("graph", g, "from", node(g, ctx, from), "to", node(g, ctx, to), "label", label));
        kv.addAll(Arrays.asList(more));
        ok(run("admin", "arc/create", ctx, kv.toArray(new String[0])));
    }

    static void actor(String g, String ctx, String name, String actor) throws Exception {
        // Sent without zone or context. It sets the node's actors from a CSV and a zoneUri of
        // /form/<node name>, which task/instance later shows for the task.
        ok(call("admin", WF + "actor/assign", "task", node(g, ctx, name), "actor", actor, "zoneUri", "/form/" + name));
    }

    static void publish(String g, String ctx) throws Exception {
        // Start rights go only to R1, so alice can start the graph and bob, mapped to R2, cannot.
        ok(run("admin", "defproc/published", ctx, "graph", g));
        ok(run("admin", "process/assign", ctx, "graph", g, "actor", "R1"));
    }

    /**
     * Always starts as alice and returns the instance uuid; extra pairs such as _amount later
     * appear in task/instance as the variable amount.
     */
    static String start(String g, String ctx, String... vars) throws Exception {
        List<String> kv = new ArrayList<>(Arrays.asList("graph", g));
        kv.addAll(Arrays.asList(vars));
        return ok(run("alice", "process/start", ctx, kv.toArray(new String[0]))).json().getString("uuid");
    }

    static JSONArray tasks(String user, String uri, String ctx) throws Exception {
        return ok(run(user, uri, ctx)).json().getJSONArray("items");
    }

    /** The sorted names of the user's open tasks. */
    static String open(String user, String ctx) throws Exception {
        // A TreeSet sorts and removes duplicates, so two open A tasks from two instances appear
        // once; open tasks C and B give "B,C", and none give "".
        TreeSet<String> names = new TreeSet<>();
        for (Object o : tasks(user, "mytask/open", ctx)) {
            names.add(((JSONObject) o).getString("name"));
        }
        return String.join(",", names);
    }

    static JSONObject task(String user, String ctx, String name) throws Exception {
        // Returns the first open task with that name, so when several instances are open the
        // choice follows the order of the list.
        for (Object o : tasks(user, "mytask/open", ctx)) {
            if (name.equals(((JSONObject) o).getString("name"))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError(user + " has no open task " + name);
    }

    static PortalCalls.Reply execute(String user, String ctx, String name, String... more) throws Exception {
        // The task is looked up for the same user who then executes it, so a user without that
        // open task fails before the execution is posted.
        List<String> kv = new ArrayList<>(Arrays.asList("task", task(user, ctx, name).getString("uuid")));
        kv.addAll(Arrays.asList(more));
        return ok(call(user, WF + "mytask/execution", kv.toArray(new String[0])));
    }

    static boolean completed(String process) throws Exception {
        // Reads the instance from the bean cache rather than over HTTP; a completed value above
        // zero counts as ended.
        return WebContext.INSTANCE.cache().getBean(ProcessInstanceBO.class).load(process).getCompleted() > 0;
    }

    /** Runs the call and appends what the host logged meanwhile. */
    static PortalCalls.Reply logged(StringBuilder log, String user, String uri, String ctx, String... more) throws Exception {
        // Sends the same pairs as run, but through PortalCalls.logged, so the host output of this
        // one call is appended to log.
        List<String> kv = new ArrayList<>(Arrays.asList("zone", Z, "context", ctx));
        kv.addAll(Arrays.asList(more));
        return PortalCalls.logged(log, user, WF + uri, kv.toArray(new String[0]));
    }

    /** A graph A(R1) -approve-> B(R2), not yet published. */
    static String twoSteps(String ctx) throws Exception {
        String g = graph(ctx, "bizdefault:A", "bizdefault:B");
        arc(g, ctx, "A", "B", "approve");
        actor(g, ctx, "A", "R1");
        actor(g, ctx, "B", "R2");
        return g;
    }

    /** Start: only allowed users start published graphs; the start task goes to the mapped users. */
    @Test
    void startCreatesTheStartTaskForTheMappedUsers() throws Exception {
        String ctx = "C-start";
        String g = twoSteps(ctx);
        // Start rights are granted before publishing, and alice still gets GRAPH_NOT_FOUND until
        // the graph is published.
        ok(run("admin", "process/assign", ctx, "graph", g, "actor", "R1"));
        assertEquals("GRAPH_NOT_FOUND", run("alice", "process/start", ctx, "graph", g).violation());
        publish(g, ctx);
        // After publish, bob is still refused, because start rights went to R1 and he maps only to
        // R2.
        assertEquals("GRAPH_NOT_FOUND", run("bob", "process/start", ctx, "graph", g).violation());
        assertEquals("GRAPH_ID_MISSED", run("alice", "process/start", ctx).violation());
        // start/info lists the start node and the users mapped to its actor before any instance
        // exists.
        JSONObject info = ok(run("alice", "process/start/info", ctx, "graph", g)).array().getJSONObject(0);
        assertEquals("A", info.getString("nodeName"));
        assertEquals("alice", info.getJSONArray("members").getJSONObject(0).getString("usercode"));

        StringBuilder log = new StringBuilder();
        // _brief Req1 becomes the brief of the start task.
        String p = ok(logged(log, "alice", "process/start", ctx, "graph", g, "_brief", "Req1")).json().getString("uuid");
        JSONObject a = task("alice", ctx, "A");
        assertEquals(p, a.getString("processUUID"));
        assertEquals("Req1", a.getString("brief"));
        assertEquals("Open", a.getString("status"));
        assertEquals("", open("bob", ctx));
        // The captured log must contain a notify for alice and a push that names the new task's
        // uuid; the whole log is the failure message.
        assertTrue(log.indexOf("portal.notify") >= 0 && log.indexOf("\"users\":[\"alice\"]") >= 0, log.toString());
        assertTrue(log.indexOf("portal.push") >= 0 && log.indexOf(a.getString("uuid")) >= 0, log.toString());

        // A published graph with an instance is refused for deletion, first because of its version
        // and then, once metaupdate sets it back to DESIGN, because it is in use.
        assertEquals("PROCESS_STATUS_INVALIDATE", run("admin", "defproc/delete", ctx, "process", g).violation());
        ok(run("admin", "defproc/metaupdate", ctx, "uuid", g, "version", "DESIGN"));
        assertEquals("PROCESS_IN_USED", run("admin", "defproc/delete", ctx, "process", g).violation());
    }

    /** Work: alice decides, bob gets the next task with alice's as predecessor, the process ends with bob's. */
    @Test
    void twoUsersWorkATaskEachUntilTheProcessEnds() throws Exception {
        String ctx = "C-work";
        String g = twoSteps(ctx);
        // R3 maps to bob and carol, so B gets actors R2 and R3. bob is reached through both actors
        // but counted once, which gives the two members expected from arc2node below.
        ok(run("admin", "actormap/create", ctx, "actor", "R3", "member", "bob,carol"));
        actor(g, ctx, "B", "R2,R3");
        publish(g, ctx);
        String p = start(g, ctx, "_amount", "5");
        // A second instance keeps an A task open for alice after the first instance ends, which
        // the open check near the end relies on.
        start(g, ctx);
        String a = task("alice", ctx, "A").getString("uuid");
        assertTrue(tasks("alice", "tasknote/list", ctx).toString().contains("\"graphProcessUUID\":\"" + g), g);
        JSONObject view = ok(call("alice", WF + "task/instance", "task", a)).json();
        assertTrue(view.getString("zoneUri").contains("/form/A"), view.toString());
        assertEquals("approve", view.getJSONArray("items").getJSONObject(0).getString("arcName"));
        // _amount 5 from the start shows up as the variable amount with value 5.
        assertEquals("5", view.getJSONObject("variables").getJSONObject("amount").getString("value"));
        // approve has no condition set in this test, and the rule engine rates it 0.
        assertEquals(0, ok(call("alice", WF + "ruleengine", "task", a)).json().getJSONObject("lines").getInt("approve"));
        JSONObject next = ok(call("alice", WF + "arc2node", "task", a, "direction", "approve")).json();
        assertEquals("bob", next.getJSONArray("members").getJSONObject(0).getString("usercode"));
        assertEquals(2, next.getJSONArray("members").size(), next.toString());
        assertEquals("DIRECTION_NOT_FOUND", call("alice", WF + "arc2node", "task", a, "direction", "nope").violation());
        // admin is not assigned to A, so arc2node gives TASK_NOT_FOUND; bob and carol are refused
        // execution of alice's task in the same way.
        assertEquals("TASK_NOT_FOUND", call("admin", WF + "arc2node", "task", a, "direction", "approve").violation());
        // An id that matches no task is reported as TASK_ID_MISSED, not TASK_NOT_FOUND.
        assertEquals("TASK_ID_MISSED", call("alice", WF + "mytask/execution", "task", "000000000000000000000000").violation());
        assertEquals("TASK_NOT_FOUND", call("bob", WF + "mytask/execution", "task", a).violation());
        assertEquals("TASK_NOT_FOUND", call("carol", WF + "mytask/execution", "task", a).violation());

        StringBuilder log = new StringBuilder();
        // Executing with a direction, a note and _amount 7 completes A. The logged event carries
        // decision approve and completor alice, and B later shows amount 7.
        ok(PortalCalls.logged(log, "alice", WF + "mytask/execution", "task", a, "direction", "approve", "note", "fine", "_amount", "7"));
        assertTrue(log.indexOf("\"decision\":\"approve\"") >= 0 && log.indexOf("\"completor\":\"alice\"") >= 0, log.toString());
        JSONArray done = tasks("alice", "mytask/complete", ctx);
        assertEquals(1, done.size());
        assertEquals("Completed", done.getJSONObject(0).getString("status"));
        assertEquals("approve", done.getJSONObject(0).getString("decision"));
        JSONObject b = task("bob", ctx, "B");
        // bob's B records alice's A as its predecessor through completedTaskID.
        assertEquals(a, b.getString("completedTaskID"));
        assertEquals("7", ok(call("bob", WF + "task/instance", "task", b.getString("uuid"))).json()
                .getJSONObject("variables").getJSONObject("amount").getString("value"));
        assertFalse(completed(p));

        // B has no outgoing arc, so an empty direction ends the instance; the same log builder now
        // also holds processEnd true.
        ok(logged(log, "bob", "mytask/execution", ctx, "task", b.getString("uuid"), "direction", ""));
        assertEquals("B", tasks("bob", "mytask/complete", ctx).getJSONObject(0).getString("name"));
        // alice still has the A of the second instance started above.
        assertEquals("A", open("alice", ctx));
        assertTrue(completed(p));
        assertTrue(log.indexOf("\"processEnd\":true") >= 0, log.toString());
    }

    /** Directions: a CSV follows several arcs, an empty one lets the arc conditions decide. */
    @Test
    void directionsFollowSeveralArcsOrTheConditions() throws Exception {
        String ctx = "C-branch";
        String g = graph(ctx, "bizdefault:A", "bizdefault:B", "bizdefault:C", "bizdefault:D");
        arc(g, ctx, "A", "B", "b");
        arc(g, ctx, "A", "C", "c");
        arc(g, ctx, "B", "D", "d");
        actor(g, ctx, "A", "R1");
        actor(g, ctx, "B", "R2");
        actor(g, ctx, "C", "R2");
        actor(g, ctx, "D", "R1");
        // b gets the condition (wfval.level == 'high') and c its negation, so exactly one arc
        // passes for any level.
        for (Object o : ok(call("admin", WF + "arccond/list", "task", node(g, ctx, "A"))).json().getJSONArray("items")) {
            JSONObject arc = (JSONObject) o;
            ok(call("admin", WF + "arccond/update", "arc", arc.getString("uuid"),
                    "condition", ("b".equals(arc.getString("arcName")) ? "" : "!") + "(wfval.level == 'high')"));
        }
        publish(g, ctx);

        // Level low fails b and passes c, which the rule engine reports as -1 for b and 1 for c.
        String low = start(g, ctx, "_level", "low");
        String a = task("alice", ctx, "A").getString("uuid");
        JSONObject lines = ok(call("alice", WF + "ruleengine", "task", a)).json().getJSONObject("lines");
        assertEquals(-1, lines.getInt("b"));
        assertEquals(1, lines.getInt("c"));
        // An empty direction lets the conditions choose, so only C is opened for bob.
        execute("alice", ctx, "A", "direction", "");
        assertEquals("C", open("bob", ctx));
        execute("bob", ctx, "C");
        assertTrue(completed(low));

        String both = start(g, ctx, "_level", "low");
        a = task("alice", ctx, "A").getString("uuid");
        // A CSV direction follows both arcs even though level low makes b's condition fail.
        execute("alice", ctx, "A", "direction", "b,c");
        assertEquals("B,C", open("bob", ctx));
        String b = task("bob", ctx, "B").getString("uuid");
        assertEquals(a, task("bob", ctx, "C").getString("completedTaskID"));
        execute("bob", ctx, "B");
        // D's predecessor is B, and the instance ends only after both C and D are done.
        assertEquals(b, task("alice", ctx, "D").getString("completedTaskID"));
        execute("bob", ctx, "C");
        assertFalse(completed(both));
        execute("alice", ctx, "D");
        assertTrue(completed(both));
    }

    /** Machine node: follows the highest-priority passing arc, or all of them when multi-decision. */
    @Test
    void machineNodeDecidesThroughItsArcConditions() throws Exception {
        String ctx = "C-machine";
        String g = graph(ctx, "bizdefault:A", "machine:M", "bizdefault:X", "bizdefault:Y");
        arc(g, ctx, "A", "M", "go");
        arc(g, ctx, "M", "X", "x");
        arc(g, ctx, "M", "Y", "y");
        for (String n : new String[] {"A", "X", "Y"}) {
            actor(g, ctx, n, "R1");
        }
        // Both arcs of M get wfval.amount > 1, with priority 1 for x and 2 for y. With amount 5
        // both pass, and the single-decision run goes to Y, so priority 2 wins over 1 here.
        for (Object o : ok(call("admin", WF + "arccond/list", "task", node(g, ctx, "M"))).json().getJSONArray("items")) {
            JSONObject arc = (JSONObject) o;
            ok(call("admin", WF + "arccond/update", "arc", arc.getString("uuid"), "condition", "wfval.amount > 1",
                    "priority", "x".equals(arc.getString("arcName")) ? "1" : "2"));
        }
        publish(g, ctx);
        String p = start(g, ctx, "_amount", "5");
        execute("alice", ctx, "A", "direction", "go");
        assertEquals("Y", open("alice", ctx));
        execute("alice", ctx, "Y");
        assertTrue(completed(p));

        // multiDecision on M makes it follow every passing arc, so the second instance opens both
        // X and Y for alice.
        ok(run("admin", "member/attupdate", ctx, "graph", g, "task", node(g, ctx, "M"), "multiDecision", "true"));
        start(g, ctx, "_amount", "5");
        execute("alice", ctx, "A", "direction", "go");
        assertEquals("X,Y", open("alice", ctx));
    }

    /** Sub-process: an external node runs the nodes of the external's published definition. */
    @Test
    void externalNodeRunsThePublishedSubProcess() throws Exception {
        String ctx = "C-external";
        // graph() names this sub-process P plus ctx, and external/create refers to it by that name
        // below.
        String s = graph(ctx, "bizdefault:S1", "bizdefault:S2");
        arc(s, ctx, "S1", "S2", "next");
        actor(s, ctx, "S1", "R2");
        actor(s, ctx, "S2", "R2");
        // The sub-process is only published; it gets no start rights of its own.
        ok(run("admin", "defproc/published", ctx, "graph", s));
        String g = ok(run("admin", "defproc/create", ctx, "name", "Main" + ctx)).json().getString("uuid");
        ok(run("admin", "member/create", ctx, "graph", g, "name", "A", "start", "true"));
        ok(run("admin", "member/create", ctx, "graph", g, "name", "F"));
        ok(run("admin", "external/create", ctx, "graph", g, "name", "E", "process", "P" + ctx));
        // The arc into E carries endext S1 and the arc out carries fromext S2; the run enters the
        // sub-process at S1 and comes back to F from S2.
        arc(g, ctx, "A", "E", "in", "endext", "S1");
        arc(g, ctx, "E", "F", "out", "fromext", "S2");
        actor(g, ctx, "A", "R1");
        actor(g, ctx, "F", "R1");
        publish(g, ctx);

        String p = start(g, ctx);
        execute("alice", ctx, "A", "direction", "in");
        JSONObject s1 = task("bob", ctx, "S1");
        // Sub-process tasks carry the external node's name and the name of the sub-process graph.
        assertEquals("E", s1.getString("external"));
        assertEquals("P" + ctx, s1.getString("externalGraph"));
        assertEquals("next", ok(call("bob", WF + "task/instance", "task", s1.getString("uuid"))).json().getJSONArray("items").getJSONObject(0).getString("arcName"));
        assertEquals("S2", ok(call("bob", WF + "arc2node", "task", s1.getString("uuid"), "direction", "next")).json().getString("nodeName"));
        execute("bob", ctx, "S1", "direction", "next");
        // bob completes S2 with direction out, the label of E's outgoing arc, which returns the
        // flow to F in the main graph.
        execute("bob", ctx, "S2", "direction", "out");
        assertEquals("F", open("alice", ctx));
        execute("alice", ctx, "F");
        assertTrue(completed(p));
    }

    /** Reports: open, late open, completed and late completed tasks per user, in all and per actor. */
    @Test
    void reportsCountOpenLateAndCompletedTasks() throws Exception {
        String ctx = "C-report";
        String g = twoSteps(ctx);
        // _timeProcess 1 with _timeUnit 2 on A in this context gives A tasks a deadline, which is
        // checked to lie in the future.
        ok(call("admin", WF + "actor/parameter", "task", node(g, ctx, "A"), "context", ctx, "_timeProcess", "1", "_timeUnit", "2"));
        publish(g, ctx);
        start(g, ctx);
        start(g, ctx);
        TaskBO taskBO = WebContext.INSTANCE.cache().getBean(TaskBO.class);
        for (Object o : tasks("alice", "mytask/open", ctx)) {
            TaskModel t = taskBO.load(((JSONObject) o).getString("uuid"));
            assertTrue(t.getExpiredTask() > System.currentTimeMillis());
            // Each open A is made late by setting its expiry one second in the past directly
            // through TaskBO.
            t.setExpiredTask(System.currentTimeMillis() - 1000);
            taskBO.update(t.getUuid(), t);
        }
        // One of the two late A tasks is completed, leaving one late open and one late completed
        // for alice, and B opens for bob.
        execute("alice", ctx, "A", "direction", "approve");

        // alice has 1/1/1/1. The task/report call adds bob's open B, giving 2/1/1/1. Per actor, R1
        // matches alice, and R2 holds only bob's open B.
        assertEquals("1/1/1/1", counts(ok(run("alice", "mytask/report", ctx)).json()));
        assertEquals("2/1/1/1", counts(ok(run("admin", "task/report", ctx)).json()));
        JSONObject group = ok(run("admin", "grptask/report", ctx, "group", "R1,R2")).json();
        assertEquals("1/1/1/1", counts(group.getJSONObject("R1")));
        assertEquals("1/0/0/0", counts(group.getJSONObject("R2")));
        // task/report is refused to alice with 403, and carol, who has no actor in this context,
        // gets 400 for her own report.
        assertEquals(403, run("alice", "task/report", ctx).status);
        assertEquals(400, run("carol", "mytask/report", ctx).status);
    }

    /**
     * Joins the four counters in the fixed order
     * openTask/lateOpenTask/completedTask/lateCompletedTask, as in 2/1/1/1.
     */
    static String counts(JSONObject report) {
        return report.getInt("openTask") + "/" + report.getInt("lateOpenTask") + "/" + report.getInt("completedTask")
                + "/" + report.getInt("lateCompletedTask");
    }

    /** Delegation: a delegate works the creator's tasks only while the commission is in force. */
    @Test
    void delegateWorksTheCreatorsTasksWhileTheCommissionIsInForce() throws Exception {
        String ctx = "C-commission";
        String g = twoSteps(ctx);
        publish(g, ctx);
        start(g, ctx);
        long now = System.currentTimeMillis();
        // bob's commission to carol ended an hour ago, so carol still has no actor and her
        // open-task call returns 400.
        ok(run("bob", "commission/create", ctx, "persons", "carol", "formDate", "" + (now - 7200000), "toDate", "" + (now - 3600000)));
        assertEquals(400, run("carol", "mytask/open", ctx).status);
        // alice's commission runs from an hour ago to an hour ahead, so carol sees alice's task A.
        ok(run("alice", "commission/create", ctx, "persons", "carol", "formDate", "" + (now - 3600000), "toDate", "" + (now + 3600000)));
        assertEquals("A", open("carol", ctx));
        execute("carol", ctx, "A", "direction", "approve");
        // carol is recorded as completor, B goes to bob as usual, and carol has no open tasks
        // left.
        assertEquals("carol", tasks("carol", "mytask/complete", ctx).getJSONObject(0).getString("completor"));
        assertEquals("B", open("bob", ctx));
        assertEquals("", open("carol", ctx));
    }
}
