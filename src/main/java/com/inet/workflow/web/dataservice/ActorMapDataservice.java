/*
 * Answers "cloud/workflow/actormap/list" for the workflow admin role with the result of
 * ActorMapBO.queryByContext for the zone and context request parameters, as a JSON result. Nothing
 * is checked here, so empty parameters pass straight through.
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

/**
 * Read the actor maps of a zone and context.
 *
 */
@Named("cloudwflactormaplist")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Actor Map service")
@XPortalPageRequest(uri = "cloud/workflow/actormap/list", inherit = true, result = "json-xstream")
public class ActorMapDataservice extends DataServiceMarker {

    /**
     * Injected by the container, and it is this service's only state.
     */
    @Inject
    private ActorMapBO actorMapBO;

    public ActorMapDataservice() {
    }

    @Override
    protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> map) throws WebOSBOException {

        // Passes the two parameters in zone, context order and returns the query result without
        // checking it.
        return new ObjectWebDataservice(actorMapBO.queryByContext(XParamUtils.getString("zone", map),
                XParamUtils.getString("context", map)));
    }
}
