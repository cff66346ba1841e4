/*
 * Answers the "cloud/workflow/actormap/code" request for the workflow admin role. It reads the
 * actor, zone and context request parameters and returns the actor map that ActorMapBO.load finds
 * for them as a JSON result.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cloudwflactormapcode")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Actor Map by Code service")
@XPortalPageRequest(uri = "cloud/workflow/actormap/code", inherit = true, result = "json-xstream")
public class ActorMapByCodeDataservice extends DataServiceMarker {

    /**
     * Injected by the container, and service relies on it being set.
     */
    @Inject
    private ActorMapBO actorMapBO;

    public ActorMapByCodeDataservice() {
    }

    @Override
    protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        final String actor = XParamUtils.getString("actor", params);
        final String zone = XParamUtils.getString("zone", params);
        final String context = XParamUtils.getString("context", params);

        // The arguments go to load in zone, context, actor order, which differs from the order
        // they are read. The result is wrapped as is, with no check for a missing map.
        return new ObjectWebDataservice(actorMapBO.load(zone, context, actor));
    }
}
