/*
 * Shared string keys and default values for the workflow code; GlobalVariable reads and writes its
 * process ID, author, actor, task ID, brief and attribute values in its variable map under the
 * first group of keys.
 */
package com.inet.workflow.web;

public interface ProcessConstant {
    //Process variable names
    String PROCESS = "pid";
    /**
     * When taskExecute copies stored process variables back, it skips AUTHOR_CODE, AUTHOR_NAME,
     * TASK_ID and TASK_ACTOR_ID, so the current call's values stay.
     */
    String AUTHOR_CODE = "author_code";
    String AUTHOR_NAME = "author_name";
    String TASK_ACTOR = "actor";
    String TASK_ID = "task_id";
    String TASK_ACTOR_ID = "task_actor_id";
    String TASK_BRIEF = "brief";
    String TASK_ATTRIBUTES = "attribute";

    //Task
    String TASK_ADDITIONAL = "additional";
    String TASK_TIMEPROCESS = "timeProcess";
    String TIMEPROCESS_UNIT = "timeUnit";

    String WORKFLOW_DEFAULT_ZONE = "ALL-ZONE";
    String WORKFLOW_DEFAULT_ACTOR = "anonymous";

    String WORKFLOW_PROCESS_START = "cloud/workflow/process/start";
    String WORKFLOW_EXPRESSION_PREFIX = "expr::";

    // Variable building for bizRule
    String WORKFLOW_VARIABLE_PREFIX = "$";
    String WORKFLOW_VARIABLE_NAME = "wfval";

    // Decision process
    String WORKFLOW_DECISION_ALL = "ALL";
    String WORKFLOW_DECISION_SYSTEM = "SYSTEM";
    String WORKFLOW_DECISION_DEFAULT = "DEFAULT";
    String WORKFLOW_DEFAULT_BUSINESS = "bizdefault";
    String WORKFLOW_APPLICATION = "iWorkflow";
}
