/*
 * Reuses ActorMapDataservice unchanged. It publishes it as the alias/list endpoint, open to the
 * "$firm_user" role.
 */
package com.inet.workflow.web.dataservice;

import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

@Named("cloudwflaliaslist")
@XPortalDataService(roles = "$firm_user", description = "Workflow Alias service")
@XPortalPageRequest(uri = "cloud/workflow/alias/list", inherit = true, result = "json-xstream")
public class WorkflowActorDataservice extends ActorMapDataservice {

}
