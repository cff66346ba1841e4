/*
 * Returns, as JSON, whatever processActorBO.loadByProcess finds for the request's zone, context
 * and graph parameters. Only callers with the workflow admin role reach it.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.bo.ProcessActorBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cloudwflprocessview")
@XPortalDataService(roles = { WorkflowRoleDefined.ROLE_WFL_ADMIN }, description = "Workflow Graph service")
@XPortalPageRequest(uri = "cloud/workflow/processactor/view", inherit = true, result = "json-xstream")
public class ProcessActorViewDataservice extends DataServiceMarker 
{
	@Inject
	private ProcessActorBO processActorBO;
	
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException 
	{
		// No parameter is checked here, so an absent graph, zone or context goes straight to the
		// lookup as returned by XParamUtils.getString.
		return new ObjectWebDataservice(processActorBO.loadByProcess(XParamUtils.getString("zone", parameters), XParamUtils.getString("context", parameters), XParamUtils.getString("graph", parameters)));
	}

}
