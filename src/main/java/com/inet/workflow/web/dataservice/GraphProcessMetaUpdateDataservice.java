/*
 * Updates only a process definition's metadata through the admin-only, transactional metaupdate
 * URI. It calls the inherited processUpdate with true, which the update endpoint passes as false.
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

@Named("cloudwfldefprocmetaupdate")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Process service")
@XPortalPageRequest(uri = "cloud/workflow/defproc/metaupdate", inherit = true, transaction = true, result = "json-xstream")
public class GraphProcessMetaUpdateDataservice extends GraphProcessAbstractDataservice {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// The true flag marks this as the metadata update; request parameters go straight through
		// unchanged.
		return new ObjectWebDataservice(processUpdate(true, action, params));
	}

}
