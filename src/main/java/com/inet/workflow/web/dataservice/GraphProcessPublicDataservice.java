/*
 * Publishes a process definition by setting its version to PRODUCTION. The graph is first loaded
 * by uuid and zone, and TaskNodeBO must report that it has a start node. A graph that is not found
 * or has no start node gets a violation and an exception instead.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.bo.GraphProcessBO;
import com.inet.workflow.web.bo.TaskNodeBO;
import com.inet.workflow.web.data.VersionState;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("cloudwfldefprocpublished")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Process service")
@XPortalPageRequest(uri = "cloud/workflow/defproc/published", inherit = true, transaction = true, result = "json-xstream")
public class GraphProcessPublicDataservice extends GraphProcessAbstractDataservice {

	private static final Logger logger = LoggerFactory.getLogger(GraphProcessPublicDataservice.class);

	@Inject
	private GraphProcessBO processBO;

	@Inject
	private TaskNodeBO taskNodeBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String uuid = XParamUtils.getString("graph", params);
		String zone = XParamUtils.getString("zone", params);
		GraphProcessModel model = processBO.loadByZone(uuid, zone);
		// Both conditions share one failure path, so a missing graph is reported as a missing
		// start node too.
		if (model != null && taskNodeBO.hasNodeStart(uuid, zone)) {
			model.setVersion(VersionState.PRODUCTION.name());
			// The update is keyed by the loaded model's uuid, not the raw request value.
			processBO.update(model.getUuid(), model);
			return new ObjectWebDataservice(model);
		} else {
			logger.error("The graph {} haven't node start!", uuid);
			// The violation is added before the throw so it stays on the action for the error
			// response.
			action.getViolation().add(new ViolationDTO("GRAPH_ID", "GRAPH_ID", 1, "NODE_START_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
	}
}
