/*
 * Binds the "cloud/workflow/actormap/delete" request to the delete logic of
 * WorkflowActorDeleteDataservice, under the workflow admin role and a transaction.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * Delete the actor map.
 *
 */
@Named("cloudwflactormapdelete")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Actor Map service")
@XPortalPageRequest(uri = "cloud/workflow/actormap/delete", inherit = true, transaction = true, result = "json-xstream")
public class ActorMapDeleteDataservice extends WorkflowActorDeleteDataservice {

    public ActorMapDeleteDataservice() {
    }

    @Override
    protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> map) throws WebOSBOException {

        // Overrides only to delegate, so the behaviour is the superclass's, unchanged.
        return super.service(action, map);
    }
}
