/*
 * Deletes a process definition over the admin-only, transactional delete URI, handing the request
 * parameters to the inherited processDelete and returning its result as the JSON response.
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

@Named("cloudwfldefprocdelete")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Process service")
@XPortalPageRequest(uri = "cloud/workflow/defproc/delete", inherit = true, transaction = true, result = "json-xstream")
public class GraphProcessDeleteDataservice extends GraphProcessAbstractDataservice {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// Parameter checks and the delete itself happen in processDelete; this method only wraps
		// its result.
		return new ObjectWebDataservice(processDelete(action, params));
	}

}
