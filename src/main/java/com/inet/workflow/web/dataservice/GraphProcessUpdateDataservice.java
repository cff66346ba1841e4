/*
 * Stores a full process definition through the admin-only, transactional update URI. It passes
 * false to the inherited processUpdate, and processUpdate does the work.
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
 * Unlike the metadata endpoint, it accepts XML (xssLevel = -1) and stores the new content with
 * its nodes and arcs through processUpdate(false, ...).
 */
@Named("cloudwfldefprocupdate")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Process service")
@XPortalPageRequest(uri = "cloud/workflow/defproc/update", inherit = true, transaction = true, xssLevel = -1, result = "json-xstream")
public class GraphProcessUpdateDataservice extends GraphProcessAbstractDataservice {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// The false flag selects the full update path in processUpdate, as opposed to the true
		// used by the metadata endpoint.
		return new ObjectWebDataservice(processUpdate(false, action, params));
	}

}
