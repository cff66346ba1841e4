/*
 * Returns one process definition, loaded by graph uuid and zone, to admin users; it neither
 * changes nor enriches the loaded model.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.bo.GraphProcessBO;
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

/**
 * Process graph dataservice.
 */
@Named("cloudwfldefprocview")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Process service")
@XPortalPageRequest(uri = "cloud/workflow/defproc/view", inherit = true, result = "json-xstream")
public class GraphProcessViewDataservice extends DataServiceMarker {

	@Inject
	private GraphProcessBO processBO;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// A missing graph or zone parameter is passed through as is; whatever loadByZone returns,
		// null included, becomes the response.
		return new ObjectWebDataservice(processBO.loadByZone(XParamUtils.getString("graph", params),XParamUtils.getString("zone", params)));
	}

}
