/*
 * Lists the keys of the workflow business register kept by WorkflowBizRegisterManager, without
 * reading any request parameter. Its XPortalDataService annotation declares no roles, unlike the
 * task services.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.cache.WorkflowBizRegisterManager;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Named;

@Named(value = "cloudwflbusinessregister")
@XPortalDataService(description = "Workflow Graph service")
@XPortalPageRequest(uri = "cloud/workflow/bizregister", inherit = true, result = "json-xstream")
@SuppressWarnings("serial")
public class BusinessRegisterDataservice extends DataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters)
			throws WebOSBOException {

		// The keys are copied into a new ArrayList so the response holds its own list rather than
		// the register's key collection.
		return new ListWebDataservice(new ArrayList<>(WorkflowBizRegisterManager.INSTANCE.register().getKeys()));
	}
}
