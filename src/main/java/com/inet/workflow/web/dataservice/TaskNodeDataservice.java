/*
 * Lists the task nodes of one process graph for workflow admins, with the "context" parameter
 * passed along to queryByGraph. A missing or empty "graph" is not an error: the response is an
 * IdentityDTO holding GRAPH-MISSED instead of a list.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.bo.TaskNodeBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * HTTP service for load of the node for particular process.<br>
 *
 */
@Named("cloudwflactorlist")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Task Actor service")
@XPortalPageRequest(uri = "cloud/workflow/actor/list", inherit = true, result = "json-xstream")
public class TaskNodeDataservice extends DataServiceMarker {
	/** Task Node Bean Object */
	@Inject
	private TaskNodeBO taskNodeBO;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String graph = XParamUtils.getString("graph", params);
		if (StringUtils.hasLength(graph)) {
			// The context may be absent; it is handed to queryByGraph as read.
			return new ObjectWebDataservice(
					taskNodeBO.queryByGraph(graph, XParamUtils.getString("context", params)));
		}
		return new ObjectWebDataservice(new IdentityDTO("GRAPH-MISSED"));
	}

}
