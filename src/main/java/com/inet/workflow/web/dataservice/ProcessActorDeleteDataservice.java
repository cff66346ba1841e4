/*
 * Detaches a process from a context in a zone through the admin-only, transactional detach URI. It
 * requires the graph parameter and passes zone, context and graph to ProcessActorBO.detach,
 * returning its result.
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

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detach relation.
 */
@Named("cloudwflprocessdetach")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Graph service")
@XPortalPageRequest(uri = "cloud/workflow/process/detach", inherit = true, transaction = true, result = "json-xstream")
public class ProcessActorDeleteDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory.getLogger(ProcessActorDeleteDataservice.class);

	@Inject
	private ProcessActorBO processActorBO;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

		String graph = XParamUtils.getString("graph", params);
		// Only the graph is checked; an empty zone or context still reaches detach.
		if (!StringUtils.hasLength(graph)) {
			logger.error("The graph is required.");
			throw new WebOSBOException("Bad request!");
		}

		// Argument order is zone, context, graph, unlike the graph-first order of the other
		// lookups here.
		return new ObjectWebDataservice(processActorBO.detach(XParamUtils.getString("zone", params),
				XParamUtils.getString("context", params), graph));
	}

}
