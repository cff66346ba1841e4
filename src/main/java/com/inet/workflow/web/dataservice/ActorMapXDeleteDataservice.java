/*
 * Exposes the same inherited delete logic under a second name and the "xdelete" URI. It has the
 * same role and transaction settings and overrides nothing.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;

import javax.inject.Named;

/**
 * Delete the actor map.
 *
 */
@Named("cloudwflactormapxdelete")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Actor Map service")
@XPortalPageRequest(uri = "cloud/workflow/actormap/xdelete", inherit = true, transaction = true, result = "json-xstream")
public class ActorMapXDeleteDataservice extends WorkflowActorDeleteDataservice {

    public ActorMapXDeleteDataservice() {
    }

}
