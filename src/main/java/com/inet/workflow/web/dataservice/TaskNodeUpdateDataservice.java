/*
 * Stores new x and y coordinates on one task node and saves it. The handler reads the task id and
 * both coordinates from the request and requires all three. It then loads the node through
 * TaskNodeBO, sets the coordinates and writes the node back. The response wraps the loaded model.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.bo.GraphProcessBO;
import com.inet.workflow.web.bo.TaskNodeBO;
import com.inet.workflow.web.model.TaskNodeModel;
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

@Named("cloudwflactorupdate")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Task Actor service")
@XPortalPageRequest(uri = "cloud/workflow/actor/update", inherit = true, transaction = true, result = "json-xstream")
public class TaskNodeUpdateDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory.getLogger(TaskNodeUpdateDataservice.class);

	@Inject
	private TaskNodeBO taskNodeBO;
	
	@Inject
	private GraphProcessBO graphBO;
	
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
		String task = XParamUtils.getString("task", params);
		
		// A missing or unparsable coordinate falls back to 0, and the check below treats 0 as
		// absent. A request that sends x=0 is therefore rejected just like one that omits x.
		int x = XParamUtils.getInteger("x", params, 0);
		int y = XParamUtils.getInteger("y", params, 0);
		
		if (!StringUtils.hasLength(task)||x==0||y==0) {
			logger.debug("The task and x,y are required.");
			throw new WebOSBOException("Bad request!");
		}

		TaskNodeModel model = taskNodeBO.load(task);
		// If the task id matches no node, nothing is saved and the response wraps null.
		if (model != null) {
			model.setX(x);
			model.setY(y);
			// The write is keyed by the model's uuid, not by the raw task string from the request.
			taskNodeBO.update(model.getUuid(), model);
		}
		
		return new ObjectWebDataservice(model);
	}
	
}
