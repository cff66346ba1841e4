/*
 * Sends files as task input through mytask/exbigdata and checks download, type classification,
 * replacement by name and refusals. The static helpers publish, start and openTask build a running
 * process and are imported by other test classes. publish creates the nodes, links them with
 * approve arcs, maps actor R1 to alice and bob, publishes the graph and assigns the process. start
 * runs it as alice, and openTask finds her open task for that process. Each upload sends direction
 * approve and completes the task, so calling openTask after each send gives the next node's task.
 */
package com.inet.workflow.web;

import static com.inet.workflow.web.PortalCalls.call;
import static com.inet.workflow.web.PortalCalls.upload;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.workflow.web.PortalCalls.Reply;
import com.inet.workflow.web.bo.BigDataBO;
import com.inet.workflow.web.model.BigDataModel;
import com.inet.xportal.web.context.WebContext;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.json.JSONArray;

import org.junit.jupiter.api.Test;

/**
 * Attachments of a task: mytask/exbigdata, mytask/download and mytask/docverify.
 */
class AttachmentJobsTest {
    /**
     * Zone of this class; publish and start also use it as the context.
     */
    private static final String Z = "Z-AttachmentJobsTest";
    private static final byte[] TEXT = "first text".getBytes(StandardCharsets.UTF_8);

    /**
     * Publishes graph name in zone (also its context): the nodes chained by "approve" arcs, each worked by
     * actor R1 (alice, bob). A node is its name followed by more member/create key/values. Returns the graph id.
     */
    static String publish(String zone, String name, String[]... nodes) throws Exception {
        // The first node gets start true and every later one false. Any key/values after the node
        // name are appended, so {"N", "type", "testnotice"} becomes graph, zone, name N, start
        // false, type testnotice.
        String graph = call("admin", "cloud/workflow/defproc/create", "name", name, "zone", zone).json().getString("uuid");
        for (int i = 0; i < nodes.length; i++) {
            List<String> kv = new ArrayList<>(List.of("graph", graph, "zone", zone, "name", nodes[i][0], "start", String.valueOf(i == 0)));
            kv.addAll(Arrays.asList(nodes[i]).subList(1, nodes[i].length));
            call("admin", "cloud/workflow/member/create", kv.toArray(new String[0]));
        }
        // Reads the stored task nodes to find each node's uuid. The inner loop keeps the uuid of
        // the last item whose nodeName equals the node name.
        JSONArray items = call("admin", "cloud/workflow/actor/list", "graph", graph).json().getJSONArray("items");
        String prev = null;
        for (String[] node : nodes) {
            String id = null;
            for (int i = 0; i < items.size(); i++) {
                id = node[0].equals(items.getJSONObject(i).getString("nodeName")) ? items.getJSONObject(i).getString("uuid") : id;
            }
            // Each node is worked by actor R1, and each node after the first gets an approve arc
            // from the one before it. For A, B and C this gives A to B and B to C.
            call("admin", "cloud/workflow/actor/assign", "task", id, "actor", "R1");
            if (prev != null) {
                call("admin", "cloud/workflow/arc/create", "graph", graph, "zone", zone, "from", prev, "to", id, "label", "approve");
            }
            prev = id;
        }
        // The actor map uses the zone as its context, so alice and bob hold R1 in that context.
        // Publishing and process/assign follow.
        call("admin", "cloud/workflow/actormap/create", "zone", zone, "context", zone, "actor", "R1", "member", "alice,bob");
        call("admin", "cloud/workflow/defproc/published", "graph", graph, "zone", zone);
        call("admin", "cloud/workflow/process/assign", "graph", graph, "zone", zone, "context", zone, "actor", "R1");
        return graph;
    }

    /** Starts the graph as alice; returns the process instance id. */
    static String start(String zone, String graph) throws Exception {
        // The _brief key is passed with value B1; the reply's uuid is the process instance.
        return call("alice", "cloud/workflow/process/start", "graph", graph, "zone", zone, "context", zone, "_brief", "B1").json().getString("uuid");
    }

    /** The open task of the process for alice. */
    static String openTask(String zone, String process) throws Exception {
        // Lists alice's open tasks in the zone and returns the first one belonging to the given
        // process, or null if none does.
        JSONArray items = call("alice", "cloud/workflow/mytask/open", "zone", zone, "context", zone).json().getJSONArray("items");
        for (int i = 0; i < items.size(); i++) {
            if (process.equals(items.getJSONObject(i).getString("processUUID"))) {
                return items.getJSONObject(i).getString("uuid");
            }
        }
        return null;
    }

    /**
     * Uploads as alice with direction approve, so a successful upload also completes the task.
     */
    private static Reply send(String task, String file, String type, byte[] content) throws Exception {
        return upload("alice", "cloud/workflow/mytask/exbigdata", file, type, content, "task", task, "direction", "approve");
    }

    /** Uploaded files complete the task, are kept as attachments, come back as sent and are classified. */
    @Test
    void uploadDownloadAndVerify() throws Exception {
        // Three nodes A, B and C. Uploading on A opens B, uploading on B opens C, so an open task
        // still exists at the end.
        String process = start(Z, publish(Z, "Attach", new String[] {"A"}, new String[] {"B"}, new String[] {"C"}));
        String taskA = openTask(Z, process);
        assertEquals(200, send(taskA, "notes.txt", "application/octet-stream", TEXT).status);
        String taskB = openTask(Z, process);
        assertEquals(200, send(taskB, "photo.png", "application/octet-stream", new byte[] {1, 2, 3}).status);
        assertTrue(openTask(Z, process) != null);

        // bob may download because R1 maps to him too. The bytes come back unchanged, and the
        // content type starts with text/plain although the upload declared
        // application/octet-stream.
        Reply file = call("bob", "cloud/workflow/mytask/download", "task", taskA, "attachment", "notes.txt");
        assertEquals(200, file.status, file.body);
        assertEquals("first text", file.body);
        assertTrue(file.contentType.startsWith("text/plain"), file.contentType);
        // docverify answers with a JSON string. photo.png was sent on task B yet is found and
        // classified through taskA.
        assertEquals("\"ORIGINAL\"", call("alice", "cloud/workflow/mytask/docverify", "task", taskA, "attachment", "notes.txt").body);
        assertEquals("\"IMAGE\"", call("alice", "cloud/workflow/mytask/docverify", "task", taskA, "attachment", "photo.png").body);
    }

    /** A new upload under the same name replaces the bytes and removes the old stored copy. */
    @Test
    void sameNameReplaces() throws Exception {
        // The same file name is sent first on task A and then on task B.
        String process = start(Z, publish(Z, "Replace", new String[] {"A"}, new String[] {"B"}, new String[] {"C"}));
        String taskA = openTask(Z, process);
        send(taskA, "replace.txt", "text/plain", TEXT);
        send(openTask(Z, process), "replace.txt", "text/plain", "second".getBytes(StandardCharsets.UTF_8));

        // Downloading through taskA returns the second upload's bytes.
        assertEquals("second", call("alice", "cloud/workflow/mytask/download", "task", taskA, "attachment", "replace.txt").body);
        // Reads the stored big-data records straight from the cached BigDataBO and counts those
        // named replace.txt; exactly one copy remains.
        long copies = WebContext.INSTANCE.cache().getBean(BigDataBO.class).query().getItems().stream()
                .map(BigDataModel::getFile).filter("replace.txt"::equals).count();
        assertEquals(1, copies);
    }

    /** Missing task, unknown attachment and a user outside the actor map are refused. */
    @Test
    void refusals() throws Exception {
        // Two nodes, with kept.txt stored on the first task so the refusals below differ only in
        // the input they test.
        String process = start(Z, publish(Z, "Refuse", new String[] {"A"}, new String[] {"B"}));
        String task = openTask(Z, process);
        send(task, "kept.txt", "text/plain", TEXT);

        // An upload without a task key is refused with 400 and TASK_ID_MISSED.
        Reply noTask = upload("alice", "cloud/workflow/mytask/exbigdata", "x.txt", "text/plain", TEXT, "direction", "approve");
        assertEquals(400, noTask.status);
        assertEquals("TASK_ID_MISSED", noTask.violation());
        // An attachment name that was never sent is refused with 400 by both docverify and
        // download.
        assertEquals(400, call("alice", "cloud/workflow/mytask/docverify", "task", task, "attachment", "other.txt").status);
        assertEquals(400, call("alice", "cloud/workflow/mytask/download", "task", task, "attachment", "other.txt").status);
        // carol is not in R1's map, so she cannot download even an existing attachment.
        assertEquals(400, call("carol", "cloud/workflow/mytask/download", "task", task, "attachment", "kept.txt").status);
    }
}
