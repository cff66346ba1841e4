/*
 * Tests process design through the workflow services: listing node types, creating graphs empty or
 * from XML, updating, deleting, copying, publishing and granting start rights. Most steps go
 * through helpers imported from GraphEditJobsTest, and the checks compare returned fields or
 * violation keys. The rule helper chains actor mapping, publishing, start rights, a start by alice
 * and a rule-engine call; the delete and copy tests reuse it. Zones derived from ZONE keep
 * zone-wide list results apart where a test needs its own.
 */
package com.inet.workflow.web;

import static com.inet.workflow.web.GraphEditJobsTest.graph;
import static com.inet.workflow.web.GraphEditJobsTest.id;
import static com.inet.workflow.web.GraphEditJobsTest.nodes;
import static com.inet.workflow.web.GraphEditJobsTest.ok;
import static com.inet.workflow.web.GraphEditJobsTest.violation;
import static com.inet.workflow.web.PortalCalls.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.TreeSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * Node-type palette, process definitions (cloud/workflow/defproc/*), publishing and start rights (process/assign,
 * processactor/view, process/list, defproc/enabled, process/detach).
 */
class ProcessDesignJobsTest {

    /**
     * createAndFind and publishAndStartRights add a suffix to this zone, so the assertions that
     * take the first item of a zone-wide list see only their own graph; the other tests share the
     * plain zone.
     */
    private static final String ZONE = "Z-ProcessDesignJobsTest";

    /**
     * %s becomes the process name. Start node N1 of type bizdefault has an arc go leading to node
     * N2 of type machine. The name attribute wins over a posted name, so String.format(XML,
     * "FromXml") yields a graph named FromXml even when the name Ignored is sent.
     */
    private static final String XML = "<process-definition name=\"%s\" xmlns=\"http://sarasvati.googlecode.com/ProcessDefinition\">"
            + "<node name=\"N1\" type=\"bizdefault\" isStart=\"true\"><arc name=\"go\" to=\"N2\"/></node>"
            + "<node name=\"N2\" type=\"machine\"/></process-definition>";

    /**
     * Publishes the graph, lets alice (actor R1 of the context) start it from its node, and returns the rule engine's
     * verdict per arc for her open task there.
     */
    static JSONObject rule(String zone, String context, String graph, String node) throws Exception {
        // Maps R1 to alice in this zone and context, then makes R1 the actor of the given node so
        // that the node's task reaches her.
        ok("cloud/workflow/actormap/create", "zone", zone, "context", context, "actor", "R1", "member", "alice");
        ok("cloud/workflow/actor/assign", "task", node, "actor", "R1");
        ok("cloud/workflow/defproc/published", "graph", graph, "zone", zone);
        // The graph is published first and R1 then gets start rights in the context; the start
        // below is expected to return 200 only with both in place.
        ok("cloud/workflow/process/assign", "graph", graph, "zone", zone, "context", context, "actor", "R1");
        assertEquals(200, call("alice", "cloud/workflow/process/start", "graph", graph, "zone", zone, "context", context).status);
        // Takes alice's first open task for this zone, context and graph, so callers need a
        // context where she has no other open task of that graph.
        String task = call("alice", "cloud/workflow/mytask/open", "zone", zone, "context", context, "graph", graph).json()
                .getJSONArray("items").getJSONObject(0).getString("uuid");
        // lines maps each arc name of the task's node to the rule engine's number for it; the copy
        // test reads 1 for go.
        return call("alice", "cloud/workflow/ruleengine", "task", task).json().getJSONObject("lines");
    }

    /** business lists the registered node types and a type's settable properties; bizregister the service beans. */
    @Test
    void palette() throws Exception {
        // Without a type, business returns a JSON array of type names. With a type it returns that
        // type's properties, and both machine and an unknown type give an empty array.
        JSONArray types = call("alice", "cloud/workflow/business").array();
        assertTrue(types.contains("bizdefault") && types.contains("machine"), types.toString());
        assertEquals("[]", call("alice", "cloud/workflow/business", "type", "machine").body);
        assertEquals("[]", call("alice", "cloud/workflow/business", "type", "unknown").body);
        assertEquals("[\"WorkflowEmailBusiness\"]", call("alice", "cloud/workflow/bizregister").body);
    }

    /** defproc/create makes a DESIGN graph with the blank start node; checkexists, view, list and zone find it. */
    @Test
    void createAndFind() throws Exception {
        String zone = ZONE + "-find";
        // Before the graph exists, checkexists answers with an empty uuid rather than a violation.
        assertEquals("", ok("cloud/workflow/defproc/checkexists", "zone", zone, "name", "Leave").getString("uuid"));
        JSONObject created = ok("cloud/workflow/defproc/create", "name", "Leave", "zone", zone, "brief", "b");
        String graph = created.getString("uuid");
        assertEquals("DESIGN", created.getString("version"));
        assertEquals("admin", created.getString("creatorCode"));
        assertEquals("ALL-ZONE", created.getString("applyToService"));
        // A new graph starts as a DESIGN version that applies to ALL-ZONE, and its content holds
        // only the generated __blank start node.
        assertTrue(created.getString("content").contains("<node name=\"__blank\" isStart=\"true\"/>"));
        JSONObject blank = nodes(graph, "").get("__blank");
        assertTrue(blank.getBoolean("start"));

        assertEquals(graph, ok("cloud/workflow/defproc/checkexists", "zone", zone, "name", "Leave").getString("uuid"));
        assertEquals(created.getString("content"), ok("cloud/workflow/defproc/view", "graph", graph, "zone", zone).getString("content"));
        // With a graph parameter, list returns that one definition including its content, the same
        // text that view returns.
        assertEquals(created.getString("content"), call("alice", "cloud/workflow/defproc/list", "graph", graph, "zone", zone).json().getString("content"));
        // Listed by zone and version, items are summaries: the name is present but the content is
        // empty.
        JSONObject listed = call("alice", "cloud/workflow/defproc/list", "zone", zone, "version", "DESIGN").json().getJSONArray("items").getJSONObject(0);
        assertEquals("Leave", listed.getString("name"));
        assertEquals("", listed.getString("content"));
        assertEquals("ALL-ZONE", call("alice", "cloud/workflow/defproc/zone", "zone", zone).json().getJSONArray("items")
                .getJSONObject(0).getString("applyToService"));

        // Content wins over the name parameter: the name comes from the XML's name attribute, and
        // N1, N2 and the arc go are created from the XML.
        JSONObject named = ok("cloud/workflow/defproc/create", "name", "Ignored", "zone", zone, "content", String.format(XML, "FromXml"));
        assertEquals("FromXml", named.getString("name"));
        assertEquals("[N1, N2]", new TreeSet<>(nodes(named.getString("uuid"), "").keySet()).toString());
        assertEquals("go", GraphEditJobsTest.arcs(id(named.getString("uuid"), "N1")).getJSONObject(0).getString("arcName"));
        assertEquals("PROCESS_XML_BAD", violation("cloud/workflow/defproc/create", "name", "Bad", "zone", zone, "content", "<bad"));
        // alice is refused with 403 for the same kind of create that the helper's calls perform
        // successfully.
        assertEquals(403, call("alice", "cloud/workflow/defproc/create", "name", "X", "zone", zone).status);
    }

    /** defproc/update stores new content with its nodes and arcs; metaupdate and update without content keep the graph. */
    @Test
    void updateAndMetaUpdate() throws Exception {
        String graph = ok("cloud/workflow/defproc/create", "name", "Update", "zone", ZONE).getString("uuid");
        // Update with content replaces the blank start node with N1 and N2 and rebuilds the arc
        // from N1 to N2, so nodes then lists exactly those two.
        ok("cloud/workflow/defproc/update", "uuid", graph, "zone", ZONE, "content", String.format(XML, "Updated"));
        JSONObject view = ok("cloud/workflow/defproc/view", "graph", graph, "zone", ZONE);
        assertEquals("Updated", view.getString("name"));
        assertTrue(view.getString("content").contains("N2"));
        assertEquals("[N1, N2]", new TreeSet<>(nodes(graph, "").keySet()).toString());
        assertEquals("N2", GraphEditJobsTest.arcs(id(graph, "N1")).getJSONObject(0).getString("arcTo"));

        // Update without content changes only the brief and returns the stored definition.
        assertEquals("b2", ok("cloud/workflow/defproc/update", "uuid", graph, "zone", ZONE, "brief", "b2").getString("brief"));
        // metaupdate renames the graph without touching its content, and the node count stays at
        // two.
        JSONObject meta = ok("cloud/workflow/defproc/metaupdate", "uuid", graph, "zone", ZONE, "name", "Renamed");
        assertEquals("Renamed", meta.getString("name"));
        assertEquals(view.getString("content"), meta.getString("content"));
        assertEquals(2, nodes(graph, "").size());

        assertEquals("PROCESS_ID_MISSED", violation("cloud/workflow/defproc/update", "zone", ZONE, "brief", "x"));
        // The graph exists, yet a metaupdate that changes applyToService to other is answered with
        // PROCESS_ID_NOT_FOUND.
        assertEquals("PROCESS_ID_NOT_FOUND", violation("cloud/workflow/defproc/metaupdate", "uuid", graph, "zone", ZONE, "applyToService", "other"));
        assertEquals("PROCESS_XML_BAD", violation("cloud/workflow/defproc/update", "uuid", graph, "zone", ZONE, "content", "<bad"));
    }

    /** defproc/delete removes a DESIGN graph with its nodes, and refuses a PRODUCTION graph and one with instances. */
    @Test
    void delete() throws Exception {
        String graph = graph(ZONE, "Delete", "A");
        // delete takes the id as the process parameter, not as graph or uuid.
        ok("cloud/workflow/defproc/delete", "process", graph, "zone", ZONE);
        // After deletion, view replies with the literal body null, and the graph's nodes are gone
        // too.
        assertEquals("null", call("admin", "cloud/workflow/defproc/view", "graph", graph, "zone", ZONE).body);
        assertEquals(0, nodes(graph, "").size());
        assertEquals("PROCESS_ID_MISSED", violation("cloud/workflow/defproc/delete", "zone", ZONE));
        // A second delete of the same id gives PROCESS_ID_NOT_FOUND, so repeating a delete is
        // reported rather than ignored.
        assertEquals("PROCESS_ID_NOT_FOUND", violation("cloud/workflow/defproc/delete", "process", graph, "zone", ZONE));

        String used = graph(ZONE, "Used", "A", "B");
        ok("cloud/workflow/arc/create", "graph", used, "zone", ZONE, "from", id(used, "A"), "to", id(used, "B"), "label", "go");
        // rule publishes the graph and starts an instance in context del, leaving a PRODUCTION
        // graph with a running instance.
        rule(ZONE, "del", used, id(used, "A"));
        // A published graph is refused first with PROCESS_STATUS_INVALIDATE. Setting the version
        // back to DESIGN through metaupdate reaches the next check: PROCESS_IN_USED while the
        // given context still has an instance.
        assertEquals("PROCESS_STATUS_INVALIDATE", violation("cloud/workflow/defproc/delete", "process", used, "zone", ZONE));
        ok("cloud/workflow/defproc/metaupdate", "uuid", used, "zone", ZONE, "version", "DESIGN");
        assertEquals("PROCESS_IN_USED", violation("cloud/workflow/defproc/delete", "process", used, "zone", ZONE, "context", "del"));
    }

    /** defproc/copy makes a renamed DESIGN child with the nodes, arcs, start rights and the context's attributes and overrides. */
    @Test
    void copy() throws Exception {
        String graph = graph(ZONE, "Source", "A", "B");
        String a = id(graph, "A");
        ok("cloud/workflow/arc/create", "graph", graph, "zone", ZONE, "from", a, "to", id(graph, "B"), "label", "go");
        // Node A gets two values of one attribute: base without a context and ctx in context cp.
        // The parameter _k shows up in attributes as k, without the underscore.
        ok("cloud/workflow/actor/parameter", "task", a, "_k", "base");
        ok("cloud/workflow/actor/parameter", "task", a, "context", "cp", "_k", "ctx");
        String arc = GraphEditJobsTest.arcs(a).getJSONObject(0).getString("uuid");
        // The arc gets condition 1 == 1 in context cp and 1 == 2 without a context.
        ok("cloud/workflow/arccond/update", "arc", arc, "condition", "1 == 1", "context", "cp");
        ok("cloud/workflow/arccond/update", "arc", arc, "condition", "1 == 2");
        ok("cloud/workflow/process/assign", "graph", graph, "zone", ZONE, "context", "cp", "actor", "R1");

        // Copying with context cp is expected to carry that context's attribute override, arc
        // condition and start rights into the new child graph.
        JSONObject copy = ok("cloud/workflow/defproc/copy", "process", graph, "name", "Copied", "zone", ZONE, "context", "cp");
        String copied = copy.getString("uuid");
        assertEquals(graph, copy.getString("parent"));
        assertEquals("DESIGN", copy.getString("version"));
        assertTrue(copy.getString("content").contains("name=\"Copied\""));
        assertEquals("base", nodes(copied, "").get("A").getJSONObject("attributes").getString("k"));
        assertEquals("ctx", nodes(copied, "cp").get("A").getJSONObject("attributes").getString("k"));
        // The context-free condition 1 == 2 is what the copy's arc listing shows.
        assertEquals("1 == 2", GraphEditJobsTest.arcs(id(copied, "A")).getJSONObject(0).getString("condition"));
        assertEquals(copied, ok("cloud/workflow/processactor/view", "graph", copied, "zone", ZONE, "context", "cp").getString("graphProcessUUID"));
        // rule maps alice to R1 again in cp and runs the copy; go scoring 1 there is consistent
        // with the cp condition 1 == 1, not 1 == 2, applying to the copy.
        assertEquals(1, rule(ZONE, "cp", copied, id(copied, "A")).getInt("go"));

        // Each missing parameter has its own key: no name gives PROCESS_NAME_MISSED and no process
        // gives PROCESS_ID_MISSED.
        assertEquals("PROCESS_NAME_MISSED", violation("cloud/workflow/defproc/copy", "process", graph, "zone", ZONE));
        assertEquals("PROCESS_ID_MISSED", violation("cloud/workflow/defproc/copy", "name", "N", "zone", ZONE));
    }

    /** defproc/published needs a real start node; process/assign gives start rights that list, enabled and detach follow. */
    @Test
    void publishAndStartRights() throws Exception {
        String zone = ZONE + "-pub";
        String blank = ok("cloud/workflow/defproc/create", "name", "Blank", "zone", zone).getString("uuid");
        // A fresh graph has only the blank start node, and publishing refuses it with
        // NODE_START_NOT_FOUND.
        assertEquals("NODE_START_NOT_FOUND", violation("cloud/workflow/defproc/published", "graph", blank, "zone", zone));
        String graph = graph(zone, "Published", "A");
        // Publishing switches the version to PRODUCTION, after which apply lists the graph for the
        // zone.
        assertEquals("PRODUCTION", ok("cloud/workflow/defproc/published", "graph", graph, "zone", zone).getString("version"));
        assertEquals("Published", ok("cloud/workflow/defproc/apply", "zone", zone).getJSONArray("items").getJSONObject(0).getString("name"));

        ok("cloud/workflow/actormap/create", "zone", zone, "context", "pub", "actor", "R1", "member", "alice");
        // Actors are given as CSV; only R1, the actor mapped just above, is kept, and R9 is left
        // out of the stored list.
        JSONObject assigned = ok("cloud/workflow/process/assign", "graph", graph, "zone", zone, "context", "pub", "actor", "R1,R9");
        assertEquals("[\"R1\"]", assigned.getJSONArray("actors").toString());
        // The stored serviceUri has no leading slash, while enabled reports the same uri with one.
        assertEquals("cloud/workflow/process/start", assigned.getString("serviceUri"));
        assertEquals("ACTOR_IS_MISSED", violation("cloud/workflow/process/assign", "graph", graph, "zone", zone));
        assertEquals(assigned.getString("uuid"), ok("cloud/workflow/processactor/view", "graph", graph, "zone", zone, "context", "pub").getString("uuid"));
        // process/list called by bob still counts the one assignment, whereas enabled filters by
        // the caller: alice, mapped to R1, sees the graph, and bob sees none.
        assertEquals(1, call("bob", "cloud/workflow/process/list", "zone", zone, "context", "pub").json().getInt("total"));
        JSONArray enabled = call("alice", "cloud/workflow/defproc/enabled", "zone", zone, "context", "pub").json().getJSONArray("items");
        assertEquals(graph, enabled.getJSONObject(0).getString("graphProcessUUID"));
        assertEquals("/cloud/workflow/process/start", enabled.getJSONObject(0).getString("serviceUri"));
        assertEquals(0, call("bob", "cloud/workflow/defproc/enabled", "zone", zone, "context", "pub").json().getInt("total"));

        // detach removes the start right, so enabled is empty for alice afterwards.
        ok("cloud/workflow/process/detach", "graph", graph, "zone", zone, "context", "pub");
        assertEquals(0, call("alice", "cloud/workflow/defproc/enabled", "zone", zone, "context", "pub").json().getInt("total"));
    }
}
