/*
 * Serves the endpoint that creates a graph member. It passes the request parameters to the
 * inherited graphNodeCreation and returns the resulting process model as JSON.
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
 * create a member in graph.<br>
 * the parameters:<br>
 * 1. the graph registered id.<br>
 * 2. the zone site.<br>
 * 3. the member style name. <br>
 * 4. [optional] member name.
 */
@Named("cloudwflmemebercreate")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Graph service")
@XPortalPageRequest(uri = "cloud/workflow/member/create",
        transaction = true,
        inherit = true,
        result = "json-xstream")
public class GraphNodeCreateDataservice extends GraphAbstractDataservice {

    /**
     * The parameters listed in the class comment are read inside graphNodeCreation, not here. Any
     * WebOSBOException it throws passes through to the caller unchanged.
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {

        return new ObjectWebDataservice<GraphProcessModel>(graphNodeCreation(action, parameters));
    }
}
