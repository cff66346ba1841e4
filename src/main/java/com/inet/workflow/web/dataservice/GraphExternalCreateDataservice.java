/*
 * Serves the endpoint that adds an external task node to a graph. It hands the request parameters
 * to the inherited graphNodeExternal and returns the process model that method yields as JSON.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * create an external task node in graph.
 */
@Named("cloudwflexternalcreate")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Graph service")
@XPortalPageRequest(uri = "cloud/workflow/external/create",
        xssLevel = -1,
        inherit = true,
        transaction = true,
        result = "json-xstream")
public class GraphExternalCreateDataservice extends GraphAbstractDataservice {

    /**
     * All checks, violations and exceptions come from graphNodeExternal, and this method only
     * wraps its result. The annotation sets xssLevel to -1, which none of the other endpoints here
     * do.
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {

        return new ObjectWebDataservice<GraphProcessModel>(graphNodeExternal(action, parameters));
    }

}
