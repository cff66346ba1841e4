/*
 * Alice creates commissions that hand her actors to other users for a time window, and the tests
 * check how they are stored, listed and deleted. The second test uses mytask/report as a probe: it
 * answers 200 only for a user holding an actor in the context, so bob passes only while a
 * commission names him. That must be in the same context and have a window containing the current
 * time. Expired, future, other-context and deleted commissions all leave bob refused.
 */
package com.inet.workflow.web;

import static com.inet.workflow.web.PortalCalls.call;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.inet.workflow.web.PortalCalls.Reply;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * Commissions (cloud/workflow/commission/*): create, list, delete, and the delegate acting as the creator.
 */
class CommissionJobsTest {

    private static final String ZONE = "Z-CommissionJobsTest";
    /**
     * One hour in milliseconds; dates are sent as epoch-millisecond strings.
     */
    private static final long HOUR = 3600000L;

    /**
     * Creates a commission as alice in ZONE with note holiday, the start under key formDate and
     * the end under toDate, asserts 200 and returns its uuid.
     */
    private static String commission(String context, String persons, long from, long to) throws Exception {
        Reply reply = call("alice", "cloud/workflow/commission/create", "zone", ZONE, "context", context, "persons", persons,
                "formDate", String.valueOf(from), "toDate", String.valueOf(to), "note", "holiday");
        assertEquals(200, reply.status, reply.body);
        return reply.json().getString("uuid");
    }

    /**
     * Returns the commissions listed for the given user in ZONE and the context.
     */
    private static JSONArray mine(String user, String context) throws Exception {
        return call(user, "cloud/workflow/commission/list", "zone", ZONE, "context", context).json().getJSONArray("items");
    }

    /** commission/create stores the caller as creator, commission/list shows the caller's own, commission/delete removes it for its creator alone. */
    @Test
    void createListDelete() throws Exception {
        // A window from now to one hour later; the persons come back as an array in the order
        // given, dave then bob.
        long now = System.currentTimeMillis();
        String id = commission("list", "dave,bob", now, now + HOUR);

        JSONArray items = mine("alice", "list");
        assertEquals(1, items.size());
        JSONObject stored = items.getJSONObject(0);
        assertEquals(id, stored.getString("uuid"));
        assertEquals("alice", stored.getString("creator"));
        assertEquals("[\"dave\",\"bob\"]", stored.getJSONArray("authorizedPerson").toString());
        assertEquals(now + HOUR, stored.getLong("toDate"));
        assertEquals("holiday", stored.getString("note"));
        // bob is a delegate but not the creator, and the list shows only the caller's own
        // commissions.
        assertEquals(0, mine("bob", "list").size());

        // bob cannot delete alice's commission: he gets COMMISSION_NOT_FOUND and it stays. alice's
        // delete answers with id SUCCESS.
        assertEquals("COMMISSION_NOT_FOUND", call("bob", "cloud/workflow/commission/delete", "commissionID", id).violation());
        assertEquals(1, mine("alice", "list").size());
        assertEquals("SUCCESS", call("alice", "cloud/workflow/commission/delete", "commissionID", id).json().getString("id"));
        assertEquals(0, mine("alice", "list").size());
    }

    /** While a commission is in force the delegate holds the creator's actors; outside its dates, in another context or once deleted he does not. */
    @Test
    void delegateActsAsCreator() throws Exception {
        // Only alice holds actor CM-R in context effect, so report works for her and gives 400 for
        // bob.
        Reply map = call("admin", "cloud/workflow/actormap/create", "zone", ZONE, "context", "effect", "actor", "CM-R", "member", "alice");
        assertEquals(200, map.status, map.body);
        String[] report = {"zone", ZONE, "context", "effect"};
        assertEquals(200, call("alice", "cloud/workflow/mytask/report", report).status);
        assertEquals(400, call("bob", "cloud/workflow/mytask/report", report).status);

        // None of these are in force now: one ended an hour ago, one starts in an hour, and one is
        // for context other.
        long now = System.currentTimeMillis();
        commission("effect", "bob", now - 2 * HOUR, now - HOUR);
        commission("effect", "bob", now + HOUR, now + 2 * HOUR);
        commission("other", "bob", now - HOUR, now + HOUR);
        assertEquals(400, call("bob", "cloud/workflow/mytask/report", report).status);

        // This window covers now and names bob second, after carol, and bob's report now succeeds.
        String id = commission("effect", "carol,bob", now - HOUR, now + HOUR);
        assertEquals(200, call("bob", "cloud/workflow/mytask/report", report).status);

        // Once the commission is deleted, bob is refused again.
        call("alice", "cloud/workflow/commission/delete", "commissionID", id);
        assertEquals(400, call("bob", "cloud/workflow/mytask/report", report).status);
    }
}
