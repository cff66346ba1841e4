/*
 * Serves the endpoint that updates a graph member. It delegates to the inherited graphNodeUpdate
 * and returns the resulting process model as JSON.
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
 * update a member in graph.
 */
@Named("cloudwflmemeberupdate")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Graph service")
@XPortalPageRequest(uri = "cloud/workflow/member/update",
        transaction = true,
        inherit = true,
        result = "json-xstream")
public class GraphNodeUpdateDataservice extends GraphAbstractDataservice {

    /**
     * This calls graphNodeUpdate, not the graphNodeAttributeUpdate used by the attribute endpoint.
     * All validation and failures come from that method.
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {

        return new ObjectWebDataservice<GraphProcessModel>(graphNodeUpdate(action, parameters));
    }

}
