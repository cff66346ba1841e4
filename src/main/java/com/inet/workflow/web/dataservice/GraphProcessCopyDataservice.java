/*
 * Exposes processCopy as a transactional request: the inherited method reads the 'process',
 * 'name', 'apply', 'zone' and 'context' parameters, and the stored copy it returns is wrapped for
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
 * <code>GraphProcessCopyDataservice</code> clones a process graph.
 */
@Named(value = "cloudwfldefproccopy")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Process service")
@XPortalPageRequest(uri = "cloud/workflow/defproc/copy", transaction = true, inherit = true, result = "json-xstream")
public class GraphProcessCopyDataservice extends GraphProcessAbstractDataservice {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> requests) throws WebOSBOException {
        // Validation failures arrive as the WebOSBOException thrown by processCopy, with the
        // violation already added to the action.
        return new ObjectWebDataservice(processCopy(action, requests));
    }
}
