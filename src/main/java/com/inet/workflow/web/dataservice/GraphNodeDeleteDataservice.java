/*
 * Serves the endpoint that deletes a graph member. It delegates to the inherited graphNodeDelete
 * and returns the process model it yields as JSON.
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
 * delete a member in graph and it points arcs.
 */
@Named("cloudwflmemeberdelete")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Graph service")
@XPortalPageRequest(uri = "cloud/workflow/member/delete",
        transaction = true,
        inherit = true,
        result = "json-xstream")
public class GraphNodeDeleteDataservice extends GraphAbstractDataservice {

    /**
     * All lookup and removal happen inside graphNodeDelete. This method adds no checks of its own,
     * so that method's failures reach the caller unchanged.
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {

        return new ObjectWebDataservice<GraphProcessModel>(graphNodeDelete(action, parameters));
    }
}
