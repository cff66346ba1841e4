/*
 * Tests the portal calls for script templates: creating, listing, updating and deleting them, and
 * the violations given for missing fields. Small helpers make the calls, assert the HTTP status
 * with the reply body as the failure message, and unwrap the JSON reply. Each test uses its own
 * zone suffix on ZONE, so the counts it asserts do not include templates made by the other tests.
 */
package com.inet.workflow.web;

import static com.inet.workflow.web.PortalCalls.call;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.inet.workflow.web.PortalCalls.Reply;

import net.sf.json.JSONArray;

import org.junit.jupiter.api.Test;

/**
 * Script templates (cloud/workflow/script/*): create, list, update, delete and their violations.
 */
class ScriptTemplateJobsTest {

    /**
     * Only a prefix: every test appends a suffix such as -a, -u or -v, and the list counts depend
     * on those zones being distinct.
     */
    private static final String ZONE = "Z-ScriptTemplateJobsTest";

    /**
     * Creates as admin, fails the test unless the status is 200, and returns the new template's
     * uuid.
     */
    private static String create(String zone, String name, String condition) throws Exception {
        Reply reply = call("admin", "cloud/workflow/script/create", "zone", zone, "name", name, "condition", condition);
        assertEquals(200, reply.status, reply.body);
        return reply.json().getString("uuid");
    }

    /**
     * Lists as alice rather than admin; the zone argument may be one zone or several joined by
     * commas.
     */
    private static JSONArray list(String zone) throws Exception {
        Reply reply = call("alice", "cloud/workflow/script/list", "zone", zone);
        assertEquals(200, reply.status, reply.body);
        return reply.json().getJSONArray("items");
    }

    /**
     * Expects status 400 and compares the violation code the reply carries.
     */
    private static void assertViolation(String violation, String uri, String... keyValues) throws Exception {
        Reply reply = call("admin", uri, keyValues);
        assertEquals(400, reply.status, reply.body);
        assertEquals(violation, reply.violation());
    }

    /** script/create keeps one template per zone and name; script/list reads a zone or a CSV of zones. */
    @Test
    void createAndList() throws Exception {
        String id = create(ZONE + "-a", "big", "wfval.amount > 100");
        // A second create with the same zone and name gives back the first uuid, and the next
        // check shows the first condition "> 100" is kept, so the repeat does not overwrite it.
        assertEquals(id, create(ZONE + "-a", "big", "wfval.amount > 5"));
        create(ZONE + "-b", "small", "wfval.amount < 10");

        JSONArray items = list(ZONE + "-a");
        assertEquals(1, items.size());
        assertEquals("wfval.amount > 100", items.getJSONObject(0).getString("condition"));
        // Zone -a holds one template and zone -b holds one, so listing both as a comma-separated
        // pair gives 2.
        assertEquals(2, list(ZONE + "-a," + ZONE + "-b").size());
    }

    /** script/update rewrites name and condition; script/delete removes the template. */
    @Test
    void updateAndDelete() throws Exception {
        String id = create(ZONE + "-u", "old", "true");
        Reply updated = call("admin", "cloud/workflow/script/update", "uuid", id, "zone", ZONE + "-u", "name", "new",
                "condition", "wfval.day == 1");
        assertEquals(200, updated.status, updated.body);
        JSONArray items = list(ZONE + "-u");
        assertEquals(1, items.size());
        assertEquals("new", items.getJSONObject(0).getString("name"));
        assertEquals("wfval.day == 1", items.getJSONObject(0).getString("condition"));

        // Delete takes the id under the parameter "script", not "uuid", and echoes it back under
        // "id".
        assertEquals(id, call("admin", "cloud/workflow/script/delete", "script", id).json().getString("id"));
        assertEquals(0, list(ZONE + "-u").size());
    }

    /** Missing fields give the create, update and delete violations, and nothing is stored. */
    @Test
    void missingFields() throws Exception {
        assertViolation("SCRIPT_NAME_MISSED", "cloud/workflow/script/create", "zone", ZONE + "-v", "condition", "true");
        assertViolation("SCRIPT_CONDITION_MISSED", "cloud/workflow/script/create", "zone", ZONE + "-v", "name", "n");
        // Neither failed create left a template behind.
        assertEquals(0, list(ZONE + "-v").size());

        String id = create(ZONE + "-v", "n", "true");
        assertViolation("SCRIPT_ID_MISSED", "cloud/workflow/script/update", "name", "n", "condition", "false");
        assertViolation("SCRIPT_NAME_MISSED", "cloud/workflow/script/update", "uuid", id, "condition", "false");
        assertViolation("SCRIPT_CONDITION_MISSED", "cloud/workflow/script/update", "uuid", id, "name", "n");
        // An empty id counts as missing.
        assertViolation("SCRIPT_ID_MISSED", "cloud/workflow/script/delete", "script", "");
        // None of the three failed updates changed the stored condition.
        assertEquals("true", list(ZONE + "-v").getJSONObject(0).getString("condition"));
    }
}
