/*
 * Works out which outgoing directions a task can take by running the workflow rule engine on it.
 * It validates the task parameter, loads the task, and requires the caller's principal to be a
 * registered actor in the task's zone and context before any rule work. A new WorkflowEngine is
 * initialised for each request from the site, zone, context, process UUID, principal and alias.
 * Lines are evaluated only when that initialisation returns non-null. The response is a
 * NodeDirection carrying the task's multi-decision flag and, where the rules ran, the evaluated
 * lines.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowEngine;
import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.data.NodeDirection;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named(value = "cloudwflarcruleengine")
@XPortalDataService(roles = { "$firm_user" }, description = "Workflow Task service")
@XPortalPageRequest(uri = "cloud/workflow/ruleengine", inherit = true, result = "json-xstream")
public class ArcRuleEngineDataservice extends DataServiceMarker {

	private final static Logger logger = LoggerFactory.getLogger(ArcRuleEngineDataservice.class);

	@Inject
	private TaskBO taskBO;

	@Inject
	private ActorMapBO actorMapBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters)
			throws WebOSBOException {

		String taskId = XParamUtils.getString("task", parameters);
		if (!StringUtils.hasLength(taskId)) {
			logger.error("The task ID is required");
			action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		TaskModel task = taskBO.load(taskId);
		if (task == null) {
			logger.error("The task ID {} is not found!", taskId);
			action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		if (!actorMapBO.existedUsername(task.getZone(), task.getContext(), SecurityUtil.getPrincipal(), null)) {
			logger.error("The task ID {} is not matched with your request!", taskId);
			action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		logger.debug("Rule engine excuting...");
		NodeDirection direction = new NodeDirection();
		// The flag is set before the engine runs, so it is in the response even when ruleInit
		// returns null and no lines are set.
		direction.setMultiDecision(task.isMultiDecision());

		try {
			// ruleInit must be called on this instance before ruleEngine, because ruleEngine is
			// only reached after ruleInit returns non-null.
			WorkflowEngine workflowEngine = new WorkflowEngine();
			if (workflowEngine.ruleInit(action.getSiteID(), task.getZone(), task.getContext(),
					task.getProcessUUID(), SecurityUtil.getPrincipal(), SecurityUtil.getAlias()) != null) {
				direction.setLines(workflowEngine.ruleEngine(task));
			}
		} catch (Throwable e) {
			throw new WebOSBOException("Direction of task fail.", e);
		}

		return new ObjectWebDataservice(direction);
	}

}
