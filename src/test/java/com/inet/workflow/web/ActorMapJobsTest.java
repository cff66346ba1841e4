/*
 * Drives the actor-map and alias jobs through the portal, mostly as admin, and checks the replies.
 * Every test works in the one zone but under its own context, so records made by one test do not
 * change the list counts of another. The helpers create and list assert a 200 status before
 * parsing, with the reply body as the failure message. The tests cover creating without
 * duplicates, updating by id, listing only the actors placed on graph nodes, and the delete jobs
 * with the violation codes they return.
 */
package com.inet.workflow.web;

import static com.inet.workflow.web.PortalCalls.call;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.inet.workflow.web.PortalCalls.Reply;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * Actor maps and aliases (cloud/workflow/actormap/*, alias/*): create, list, look-up and delete.
 */
class ActorMapJobsTest {

    /**
     * Shared by all tests; each test adds a distinct context value so its lists hold only its own
     * records.
     */
    private static final String ZONE = "Z-ActorMapJobsTest";

    /**
     * Calls the job as admin with alternating key/value arguments, fails the test unless the
     * status is 200, and returns the parsed reply.
     */
    private static JSONObject create(String uri, String... keyValues) throws Exception {
        Reply reply = call("admin", uri, keyValues);
        assertEquals(200, reply.status, reply.body);
        return reply.json();
    }

    /**
     * Returns the "items" array of a list job called by the given user for ZONE and the given
     * context, after asserting status 200.
     */
    private static JSONArray list(String user, String uri, String context) throws Exception {
        Reply reply = call(user, uri, "zone", ZONE, "context", context);
        assertEquals(200, reply.status, reply.body);
        return reply.json().getJSONArray("items");
    }

    /** actormap/create and alias/create store one record per zone, context and actor; list and code read them. */
    @Test
    void createListAndCode() throws Exception {
        // A second create for the same zone, context and actor returns the first record's uuid.
        // The code look-up below still gives name Reviewers and members alice and carol, so the
        // repeat left the stored bob and Other unused.
        JSONObject first = create("cloud/workflow/actormap/create", "zone", ZONE, "context", "list", "actor", "AM-R1",
                "member", "alice,carol", "name", "Reviewers");
        JSONObject again = create("cloud/workflow/actormap/create", "zone", ZONE, "context", "list", "actor", "AM-R1",
                "member", "bob", "name", "Other");
        assertEquals(first.getString("uuid"), again.getString("uuid"));
        create("cloud/workflow/alias/create", "zone", ZONE, "context", "list", "actor", "AM-R2", "member", "bob");

        // Two records: AM-R1, stored once despite two creates, and AM-R2 from alias/create.
        // alias/list gives alice the same array that actormap/list gives admin, while
        // actormap/list refuses alice with 403.
        JSONArray maps = list("admin", "cloud/workflow/actormap/list", "list");
        assertEquals(2, maps.size());
        assertEquals(maps, list("alice", "cloud/workflow/alias/list", "list"));
        assertEquals(403, call("alice", "cloud/workflow/actormap/list", "zone", ZONE, "context", "list").status);

        JSONObject code = call("admin", "cloud/workflow/actormap/code", "zone", ZONE, "context", "list", "actor", "AM-R1").json();
        assertEquals("Reviewers", code.getString("name"));
        assertEquals("[\"alice\",\"carol\"]", code.getJSONArray("members").toString());
        // For an actor with no record the code job answers with the body null, not an error
        // status.
        assertEquals("null", call("admin", "cloud/workflow/actormap/code", "zone", ZONE, "context", "list", "actor", "AM-NONE").body);
    }

    /** actormap/create with mapid or uuid updates that record: members replaced without repeats, name kept when absent. */
    @Test
    void createWithIdUpdates() throws Exception {
        // The record is then addressed by id alone: mapid on actormap/create, uuid on
        // alias/create, with no zone, context or actor.
        String id = create("cloud/workflow/actormap/create", "zone", ZONE, "context", "update", "actor", "AM-U",
                "member", "alice", "name", "One").getString("uuid");
        // The members bob, carol and bob would be stored without the repeat, but the next call
        // replaces them all with carol only.
        create("cloud/workflow/actormap/create", "mapid", id, "member", "bob,carol,bob", "name", "Two");
        create("cloud/workflow/alias/create", "uuid", id, "member", "carol");

        // Still one record: name Two from the mapid update, kept because alias/create sent no
        // name, and members exactly [carol].
        JSONArray maps = list("admin", "cloud/workflow/actormap/list", "update");
        assertEquals(1, maps.size());
        assertEquals("Two", maps.getJSONObject(0).getString("name"));
        assertEquals("[\"carol\"]", maps.getJSONObject(0).getJSONArray("members").toString());
    }

    /** alias/graphlist lists only maps of actors placed on nodes of the zone's graphs; such actors cannot be deleted. */
    @Test
    void graphListAndActorInUse() throws Exception {
        // Both maps are in context graph, but only AM-G1 is assigned to node A of a graph in ZONE,
        // so graphlist returns just that one actor.
        create("cloud/workflow/actormap/create", "zone", ZONE, "context", "graph", "actor", "AM-G1", "member", "alice");
        create("cloud/workflow/actormap/create", "zone", ZONE, "context", "graph", "actor", "AM-G2", "member", "bob");
        String graph = create("cloud/workflow/defproc/create", "zone", ZONE, "name", "AM-P").getString("uuid");
        create("cloud/workflow/member/create", "graph", graph, "zone", ZONE, "name", "A", "start", "true", "type", "bizdefault");
        create("cloud/workflow/actor/assign", "graph", graph, "name", "A", "actor", "AM-G1", "zoneUri", "form");

        JSONArray maps = list("admin", "cloud/workflow/alias/graphlist", "graph");
        assertEquals(1, maps.size());
        assertEquals("AM-G1", maps.getJSONObject(0).getString("actor"));

        // Deleting an actor that a node uses gives 400 with ACTOR_IN_USED, and both maps are still
        // listed afterwards.
        Reply used = call("admin", "cloud/workflow/actormap/delete", "zone", ZONE, "context", "graph", "actor", "AM-G1");
        assertEquals(400, used.status);
        assertEquals("ACTOR_IN_USED", used.violation());
        assertEquals(2, list("admin", "cloud/workflow/actormap/list", "graph").size());
    }

    /** alias/delete removes one member, actormap/xdelete and actormap/delete a whole actor; no actor is a violation. */
    @Test
    void deleteJobs() throws Exception {
        // Three actors in context delete, used below for member removal, xdelete and delete in
        // turn.
        create("cloud/workflow/actormap/create", "zone", ZONE, "context", "delete", "actor", "AM-D1", "member", "alice,bob");
        create("cloud/workflow/actormap/create", "zone", ZONE, "context", "delete", "actor", "AM-D2", "member", "alice");
        create("cloud/workflow/actormap/create", "zone", ZONE, "context", "delete", "actor", "AM-D3", "member", "alice");

        // An empty actor value is refused with 400 and ACTOR_IS_MISSED.
        Reply missed = call("admin", "cloud/workflow/alias/delete", "zone", ZONE, "context", "delete", "actor", "");
        assertEquals(400, missed.status);
        assertEquals("ACTOR_IS_MISSED", missed.violation());

        // Removing alice from AM-D1 answers with id AM-D1; the record stays, so three are listed
        // and the first one holds only bob.
        assertEquals("AM-D1", call("admin", "cloud/workflow/alias/delete", "zone", ZONE, "context", "delete", "actor", "AM-D1",
                "username", "alice").json().getString("id"));
        JSONArray maps = list("admin", "cloud/workflow/actormap/list", "delete");
        assertEquals(3, maps.size());
        assertEquals("[\"bob\"]", maps.getJSONObject(0).getJSONArray("members").toString());

        // xdelete removes AM-D2 and delete removes AM-D3 with all their members, leaving AM-D1 as
        // the only record.
        assertEquals(200, call("admin", "cloud/workflow/actormap/xdelete", "zone", ZONE, "context", "delete", "actor", "AM-D2").status);
        assertEquals(200, call("admin", "cloud/workflow/actormap/delete", "zone", ZONE, "context", "delete", "actor", "AM-D3").status);
        maps = list("admin", "cloud/workflow/actormap/list", "delete");
        assertEquals(1, maps.size());
        assertEquals("AM-D1", maps.getJSONObject(0).getString("actor"));
    }
}
