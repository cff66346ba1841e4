/*
 * Adds no logic of its own and inherits all behaviour from ActorMapCreateDataservice. It only
 * exposes that behaviour under the alias/create URI and bean name, restricted to the workflow
 * admin role.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

@Named("cloudwflaliascreate")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Alias service")
@XPortalPageRequest(uri = "cloud/workflow/alias/create", inherit = true, transaction=true, result = "json-xstream")
public class WorkflowActorCreateDataservice extends ActorMapCreateDataservice {

}
