/*
 * Edits graphs as admin and checks that three views agree after each edit: the XML content that
 * the edit jobs return, the stored task nodes from actor/list, and the arcs from arccond/list. ok
 * and violation assert status 200 or 400 and return the reply or its violation code. graph builds
 * a graph whose first node starts, nodes maps node names to stored nodes for a context, and id and
 * arcs build on them. The tests cover member editing, actor assignment and per-context attributes,
 * nodes for external sub-processes and arcs to them, and arc conditions with context overrides.
 */
package com.inet.workflow.web;

import static com.inet.workflow.web.PortalCalls.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.workflow.web.PortalCalls.Reply;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * Graph editing (cloud/workflow/member/*, external/create, actor/*, arc/*, arccond/*, graph/diagram, visualdesign):
 * after each edit the stored XML, the stored task nodes and their arcs agree.
 */
class GraphEditJobsTest {

    private static final String ZONE = "Z-GraphEditJobsTest";

    /**
     * Calls the job as admin, asserts status 200 with the body as message, and returns the parsed
     * reply.
     */
    static JSONObject ok(String uri, String... keyValues) throws Exception {
        Reply reply = call("admin", uri, keyValues);
        assertEquals(200, reply.status, reply.body);
        return reply.json();
    }

    /**
     * Calls the job as admin, asserts status 400, and returns the violation code.
     */
    static String violation(String uri, String... keyValues) throws Exception {
        Reply reply = call("admin", uri, keyValues);
        assertEquals(400, reply.status, reply.body);
        return reply.violation();
    }

    /** A new graph of the zone holding the named basic nodes (the first one starts) and its uuid. */
    static String graph(String zone, String name, String... nodes) throws Exception {
        // Only the first listed node gets start true, so graph(zone, name, "A", "B") starts at A.
        String graph = ok("cloud/workflow/defproc/create", "name", name, "zone", zone).getString("uuid");
        for (int i = 0; i < nodes.length; i++) {
            ok("cloud/workflow/member/create", "graph", graph, "zone", zone, "name", nodes[i], "start", String.valueOf(i == 0));
        }
        return graph;
    }

    /** The stored task nodes of a graph by name, with the context's attributes. */
    static Map<String, JSONObject> nodes(String graph, String context) throws Exception {
        // Keys are node names, so a later node with the same name replaces an earlier one in the
        // map.
        Map<String, JSONObject> nodes = new HashMap<>();
        for (Object node : ok("cloud/workflow/actor/list", "graph", graph, "context", context).getJSONArray("items")) {
            nodes.put(((JSONObject) node).getString("nodeName"), (JSONObject) node);
        }
        return nodes;
    }

    /**
     * Looks the node up with an empty context.
     */
    static String id(String graph, String node) throws Exception {
        return nodes(graph, "").get(node).getString("uuid");
    }

    /**
     * Lists the arcs that arccond/list returns for the task.
     */
    static JSONArray arcs(String task) throws Exception {
        return ok("cloud/workflow/arccond/list", "task", task).getJSONArray("items");
    }

    /** member/create, view, update, attupdate and delete keep the XML and the task nodes in step; the last node is sealed. */
    @Test
    void members() throws Exception {
        String graph = ok("cloud/workflow/defproc/create", "name", "Members", "zone", ZONE).getString("uuid");
        // Type nope and the unknown in-service are both given here to see how create handles them;
        // the keys x, y and _timeProcess also go with the node.
        ok("cloud/workflow/member/create", "graph", graph, "zone", ZONE, "name", "A", "start", "true", "x", "10", "y", "20",
                "_timeProcess", "2", "svcIn", "WorkflowEmailBusiness,Unknown", "type", "nope");
        String xml = ok("cloud/workflow/member/create", "graph", graph, "zone", ZONE, "name", "B", "type", "machine",
                "joinType", "AND").getString("content");
        // Node A is written with type bizdefault and joinType or, and the listed svcIn keeps only
        // WorkflowEmailBusiness. B's joinType AND appears as and in the XML but as AND on the
        // stored node, and _timeProcess is stored as attribute timeProcess.
        assertTrue(xml.contains("<node name=\"A\" type=\"bizdefault\" isStart=\"true\" joinType=\"or\"/>"), xml);
        assertTrue(xml.contains("<node name=\"B\" type=\"machine\" joinType=\"and\"/>") && !xml.contains("__blank"), xml);
        Map<String, JSONObject> nodes = nodes(graph, "");
        assertEquals(2, nodes.size());
        JSONObject a = nodes.get("A");
        assertEquals(10, a.getInt("x"));
        assertEquals("2", a.getJSONObject("attributes").getString("timeProcess"));
        assertEquals("[\"WorkflowEmailBusiness\"]", a.getJSONArray("svcIn").toString());
        assertEquals("AND", nodes.get("B").getString("joinType"));

        String b = nodes.get("B").getString("uuid");
        // After the update, B's XML element is no longer self-closing because it holds a guard,
        // and member/view shows the guard and svcOut.
        xml = ok("cloud/workflow/member/update", "graph", graph, "zone", ZONE, "task", b, "joinType", "OR", "guard", "Accept",
                "svcOut", "WorkflowEmailBusiness").getString("content");
        assertTrue(xml.contains("<node name=\"B\" type=\"machine\" joinType=\"or\">") && xml.contains("<guard>Accept</guard>"), xml);
        JSONObject view = ok("cloud/workflow/member/view", "graph", graph, "zone", ZONE, "task", b);
        assertEquals("Accept", view.getString("guard"));
        assertEquals("[\"WorkflowEmailBusiness\"]", view.getJSONArray("svcOut").toString());

        // attupdate changes only the stored node: the XML is identical before and after, while y,
        // multiDecision and an empty svcIn show on A.
        String before = ok("cloud/workflow/defproc/view", "graph", graph, "zone", ZONE).getString("content");
        ok("cloud/workflow/member/attupdate", "graph", graph, "zone", ZONE, "task", a.getString("uuid"), "x", "70", "y", "80",
                "multiDecision", "true");
        assertEquals(before, ok("cloud/workflow/defproc/view", "graph", graph, "zone", ZONE).getString("content"));
        a = nodes(graph, "").get("A");
        assertEquals(80, a.getInt("y"));
        assertTrue(a.getBoolean("multiDecision"));
        assertEquals(0, a.getJSONArray("svcIn").size());

        // create without a node name gives PROCESS_INFO_MISSED, and using the graph id as a task
        // gives TASK_NOT_FOUND.
        assertEquals("PROCESS_INFO_MISSED", violation("cloud/workflow/member/create", "graph", graph, "zone", ZONE));
        assertEquals("TASK_NOT_FOUND", violation("cloud/workflow/member/view", "graph", graph, "zone", ZONE, "task", graph));
        // Deleting B removes it from both the XML and the stored nodes; deleting A, now the only
        // node, is refused with NODE_SEALED.
        xml = ok("cloud/workflow/member/delete", "graph", graph, "zone", ZONE, "task", b).getString("content");
        assertFalse(xml.contains("\"B\""), xml);
        assertEquals("[A]", nodes(graph, "").keySet().toString());
        assertEquals("NODE_SEALED", violation("cloud/workflow/member/delete", "graph", graph, "zone", ZONE, "task", a.getString("uuid")));
    }

    /** actor/update, actor/parameter and actor/assign change the stored node; visualdesign and member/view show the context's attributes. */
    @Test
    void actorsAndViews() throws Exception {
        String graph = graph(ZONE, "Actors", "A", "B");
        String a = id(graph, "A");
        // actor/update answers with the stored node, here with y 12.
        assertEquals(12, ok("cloud/workflow/actor/update", "task", a, "x", "11", "y", "12").getInt("y"));
        // The value without a context is base and for C1 it is ctx; the leading underscore is
        // dropped, so both are read as attribute k.
        ok("cloud/workflow/actor/parameter", "task", a, "_k", "base");
        ok("cloud/workflow/actor/parameter", "task", a, "context", "C1", "_k", "ctx");
        // A comma list of actors is stored as an array in the given order, together with zoneUri.
        JSONObject assigned = ok("cloud/workflow/actor/assign", "task", a, "actor", "R1,R2", "zoneUri", "/form/a");
        assertEquals("[\"R1\",\"R2\"]", assigned.getJSONArray("actors").toString());
        assertEquals("/form/a", assigned.getString("zoneUri"));
        // A node can also be addressed by graph and node name instead of its task id.
        ok("cloud/workflow/actor/assign", "graph", graph, "name", "B", "actor", "R3");
        assertEquals("[\"R3\"]", nodes(graph, "").get("B").getJSONArray("actors").toString());

        // The empty-context node shows base, while member/view for C1 shows ctx.
        assertEquals("base", nodes(graph, "").get("A").getJSONObject("attributes").getString("k"));
        assertEquals("ctx", ok("cloud/workflow/member/view", "graph", graph, "zone", ZONE, "task", a, "context", "C1")
                .getJSONObject("attributes").getString("k"));
        // visualdesign for C1 shows ctx on node A, and its graph object has empty content.
        JSONObject visual = ok("cloud/workflow/visualdesign", "graph", graph, "zone", ZONE, "context", "C1");
        for (Object node : visual.getJSONArray("nodes")) {
            if ("A".equals(((JSONObject) node).getString("nodeName"))) {
                assertEquals("ctx", ((JSONObject) node).getJSONObject("attributes").getString("k"));
            }
        }
        assertEquals("", visual.getJSONObject("graph").getString("content"));

        // The diagram carries the graph name and both nodes; without a graph key it gives
        // PROCESS_ID_MISSED.
        JSONObject diagram = ok("cloud/workflow/graph/diagram", "graph", graph, "zone", ZONE);
        assertEquals("Actors", diagram.getString("name"));
        assertEquals(2, diagram.getJSONArray("nodes").size());
        assertEquals("PROCESS_ID_MISSED", violation("cloud/workflow/graph/diagram", "zone", ZONE));
        // actor/list without a graph answers status 200 with id GRAPH-MISSED instead of a
        // violation.
        assertEquals("GRAPH-MISSED", ok("cloud/workflow/actor/list").getString("id"));
    }

    /** external/create adds a sub-process node; arc/detect lists its graph's nodes; node↔external arcs survive later exports. */
    @Test
    void externalsAndArcs() throws Exception {
        // Sub is published with nodes S1 and S2, and Outer gets an external node X that names
        // process Sub.
        String sub = graph(ZONE, "Sub", "S1", "S2");
        ok("cloud/workflow/defproc/published", "graph", sub, "zone", ZONE);
        String graph = graph(ZONE, "Outer", "A", "B");
        ok("cloud/workflow/external/create", "graph", graph, "zone", ZONE, "name", "X", "process", "Sub", "x", "5", "y", "6");
        Map<String, JSONObject> nodes = nodes(graph, "");
        assertTrue(nodes.get("X").getBoolean("external"));
        assertEquals("Sub", nodes.get("X").getString("processDefinition"));
        String a = id(graph, "A"), b = id(graph, "B"), x = id(graph, "X");

        // Between B and external X, detect reports start 2 and lists Sub's two nodes, each with
        // Sub's graph uuid; between the plain nodes A and B, start is 0.
        JSONObject detect = ok("cloud/workflow/arc/detect", "graph", graph, "zone", ZONE, "from", b, "to", x);
        assertEquals(2, detect.getInt("start"));
        assertEquals(2, detect.getJSONArray("nodes").size());
        assertEquals(sub, detect.getJSONArray("nodes").getJSONObject(0).getString("graphProcessUUID"));
        assertEquals(0, ok("cloud/workflow/arc/detect", "graph", graph, "zone", ZONE, "from", a, "to", b).getInt("start"));

        // An arc into an external node needs endext and one out of it needs fromext. A missing
        // label gives ARC_LABEL_MISSED, and a graph uuid as the target gives NODE_NOT_FOUND.
        assertEquals("END_EXT_MISSED", violation("cloud/workflow/arc/create", "graph", graph, "zone", ZONE, "from", b, "to", x, "label", "in"));
        assertEquals("FROM_EXT_MISSED", violation("cloud/workflow/arc/create", "graph", graph, "zone", ZONE, "from", x, "to", a, "label", "out"));
        assertEquals("ARC_LABEL_MISSED", violation("cloud/workflow/arc/create", "graph", graph, "zone", ZONE, "from", a, "to", b));
        assertEquals("NODE_NOT_FOUND", violation("cloud/workflow/arc/create", "graph", graph, "zone", ZONE, "from", a, "to", sub, "label", "l"));
        // Arcs are made into X landing on S1 and out of X leaving from S2.
        ok("cloud/workflow/arc/create", "graph", graph, "zone", ZONE, "from", b, "to", x, "label", "in", "endext", "S1");
        ok("cloud/workflow/arc/create", "graph", graph, "zone", ZONE, "from", x, "to", a, "label", "out", "fromext", "S2");
        // The XML returned by a later plain arc still holds both external arcs: the one into X is
        // written to S1 with external X, and the one out of X from S2 to A.
        String xml = ok("cloud/workflow/arc/create", "graph", graph, "zone", ZONE, "from", a, "to", b, "label", "go").getString("content");
        assertTrue(xml.contains("<arc name=\"in\" to=\"S1\" external=\"X\"/>"), xml);
        assertTrue(xml.contains("<arc from=\"S2\" name=\"out\" to=\"A\"/>"), xml);
        // Stored arcs agree with the XML: B's arc goes to S1 through X, X's arc leaves from S2,
        // and A's arc is named go.
        JSONObject in = arcs(b).getJSONObject(0);
        assertEquals("S1", in.getString("arcTo"));
        assertEquals("X", in.getString("arcExternal"));
        assertEquals("S2", arcs(x).getJSONObject(0).getString("arcFrom"));
        assertEquals("go", arcs(a).getJSONObject(0).getString("arcName"));

        // Deleting A to B removes go from the XML and from A's arcs, while B's arc into X stays.
        xml = ok("cloud/workflow/arc/delete", "graph", graph, "zone", ZONE, "from", a, "to", b).getString("content");
        assertFalse(xml.contains("name=\"go\""), xml);
        assertEquals(0, arcs(a).size());
        assertEquals(1, arcs(b).size());
    }

    /** arccond/update stores a condition or a template with its priority, refuses bad input, and keeps each context's override apart. */
    @Test
    void arcConditions() throws Exception {
        String graph = graph(ZONE, "Conditions", "A", "B");
        String a = id(graph, "A");
        ok("cloud/workflow/arc/create", "graph", graph, "zone", ZONE, "from", a, "to", id(graph, "B"), "label", "go");
        String arc = arcs(a).getJSONObject(0).getString("uuid");
        // The condition is stored with priority 2. An expression that fails to parse answers 200
        // with id FAIL and leaves the stored condition unchanged.
        JSONObject stored = ok("cloud/workflow/arccond/update", "arc", arc, "condition", "wfval.amount > 10", "priority", "2");
        assertEquals(2, stored.getInt("priority"));
        assertEquals("FAIL", ok("cloud/workflow/arccond/update", "arc", arc, "condition", "wfval.amount >>> (").getString("id"));
        assertEquals("wfval.amount > 10", arcs(a).getJSONObject(0).getString("condition"));
        // A scriptTemplateID is accepted in place of a condition and read back on the arc.
        ok("cloud/workflow/arccond/update", "arc", arc, "scriptTemplateID", "T1");
        assertEquals("T1", arcs(a).getJSONObject(0).getString("scriptTemplateID"));
        // No arc key gives ARC_IS_MISSED, an arc with neither condition nor template gives
        // ARC_CONDITION_MISSED, and a task id as the arc gives ARC_NOT_FOUND.
        assertEquals("ARC_IS_MISSED", violation("cloud/workflow/arccond/update", "condition", "true"));
        assertEquals("ARC_CONDITION_MISSED", violation("cloud/workflow/arccond/update", "arc", arc));
        assertEquals("ARC_NOT_FOUND", violation("cloud/workflow/arccond/update", "arc", a, "condition", "true"));

        // Context C1 stores 1 == 1 and then the base condition is set to 1 == 2. The rule for C1
        // at node A still gives 1 for label go, so the C1 override is kept apart from the base.
        ok("cloud/workflow/arccond/update", "arc", arc, "condition", "1 == 1", "context", "C1");
        ok("cloud/workflow/arccond/update", "arc", arc, "condition", "1 == 2");
        assertEquals(1, ProcessDesignJobsTest.rule(ZONE, "C1", graph, a).getInt("go"));
    }
}
