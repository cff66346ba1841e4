/*
 * Serves the read-only endpoint that returns what the inherited graphNodeLoad produces for a
 * member, wrapped as JSON. Unlike the create, update and delete endpoints, its annotation sets no
 * transaction flag.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * view x/y axe of a member in graph.
 * 
 */
@Named("cloudwflmemeberview")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Graph service")
@XPortalPageRequest(uri = "cloud/workflow/member/view",
        inherit = true,
        result = "json-xstream")
public class GraphNodeDataservice extends GraphAbstractDataservice {

    /**
     * Whatever graphNodeLoad returns is wrapped directly, so the shape of the response is set
     * entirely by that method.
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {

        return new ObjectWebDataservice(graphNodeLoad(action, parameters));
    }
}
