/*
 * Serves the endpoint that updates a graph member's attributes. It delegates to the inherited
 * graphNodeAttributeUpdate and returns its process model as JSON.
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
 * update the attributes of a member in graph.
 * 
 */
@Named("cloudwflmemberattupdate")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Graph service")
@XPortalPageRequest(uri = "cloud/workflow/member/attupdate",
        transaction = true,
        inherit = true,
        result = "json-xstream")
public class GraphNodeUAttributeDataservice extends GraphAbstractDataservice {

    /**
     * graphNodeAttributeUpdate decides which attributes change and how they are validated. This
     * wrapper only turns the returned model into the response object.
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {

        return new ObjectWebDataservice<GraphProcessModel>(graphNodeAttributeUpdate(action, parameters));
    }
}
