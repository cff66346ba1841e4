/*
 * Exposes processCreation as the create request: the model bound on the action gets its defaults,
 * its XML content is parsed into nodes and arcs and stored, and the resulting model is wrapped for
 * the JSON response.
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
 * <code>GraphProcessCreateDataservice</code> class implements the creation for a new process graph instance
 */
@Named(value = "cloudwfldefproccreate")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Process service")
@XPortalPageRequest(uri = "cloud/workflow/defproc/create", inherit = true, transaction = true, xssLevel = -1, result = "json-xstream")
public class GraphProcessCreateDataservice extends GraphProcessAbstractDataservice {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> requests) throws WebOSBOException {
        // No hook is overridden here, so externalBusiness remains the base's empty method for this
        // service.
        return new ObjectWebDataservice(processCreation(action, requests));
    }
}
