/*
 * Declares one shared string constant, ROLE_WFL_ADMIN, for a role name.
 */
package com.inet.workflow.web;

public interface WorkflowRoleDefined {

    String ROLE_WFL_ADMIN = "$workflow_admin";
}
