/*
 * Serves what a logged-in user needs to work on one workflow task: the page address, the process
 * variables and the outgoing arcs that may be taken. The service method checks the task id, the
 * task's existence and that the user is an actor in the task's zone and context, failing each with
 * the same generic exception. It then builds the node's zone URI with the request parameters
 * appended and assembles evaluation variables from the process instance and the current user. It
 * passes those variables to filterArc, which keeps the arcs whose condition is blank or evaluates
 * to true.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.GlobalVariable;
import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.bo.ArcConditionBO;
import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.bo.TaskNodeBO;
import com.inet.workflow.web.data.TaskInstanceDTO;
import com.inet.workflow.web.model.ArcConditionModel;
import com.inet.workflow.web.model.ProcessInstanceModel;
import com.inet.workflow.web.model.TaskModel;
import com.inet.workflow.web.model.TaskNodeModel;
import com.inet.workflow.web.util.BusinessUtil;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.ExpressionUtil;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP service for my task.<br>
 *
 */
@Named("cloudwfltaskinstance")
@XPortalDataService(roles = "$firm_user", description = "Workflow Task service")
@XPortalPageRequest(uri = "cloud/workflow/task/instance", inherit = true, result = "json-xstream")
public class TaskInstanceDataservice extends DataServiceMarker {
	/** Class logger */
	private final static Logger logger = LoggerFactory.getLogger(TaskInstanceDataservice.class);

	/** Actor Bean Object */
	@Inject
	private ActorMapBO actorMapBO;

	/** Process Instance Bean Object */
	@Inject
	private ProcessInstanceBO instanceBO;

	/** Task Node Bean Object */
	@Inject
	private TaskNodeBO taskNodeBO;

	/** Task Bean Object */
	@Inject
	private TaskBO taskBO;

	/** Arc condition Bean Object */
	@Inject
	private ArcConditionBO arcBO;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// The task id comes from the "task" parameter; an absent or empty value ends the request
		// before any lookup.
		String task = XParamUtils.getString("task", params);
		if (!StringUtils.hasLength(task)) {
			logger.error("TaskID is required");
			throw new WebOSBOException("Bad request!");
		}
		TaskModel taskInstance = taskBO.load(task);
		if (taskInstance == null) {
			logger.error("TaskID {} is not found", task);
			throw new WebOSBOException("Bad request!");
		}
		// Compare logged user with actor
		if (!actorMapBO.existedUsername(taskInstance.getZone(), taskInstance.getContext(),
				SecurityUtil.getPrincipal(), null)) {
			// A user without an actor mapping gets the same "Bad request!" as a missing task; only
			// the log tells the cases apart.
			logger.error("No task {} for this {} user", task, SecurityUtil.getPrincipal());
			throw new WebOSBOException("Bad request!");
		}
		// Normalize URI because we need to add query parameters
		TaskNodeModel taskNode = taskNodeBO.load(taskInstance.getTaskUUID());
		// When the node has no zone URI, the value goes to the DTO as is, with no parameters
		// added.
		String zoneUri = taskNode.getZoneUri();
		if (StringUtils.hasLength(zoneUri)) {
			// The zone is registered with the raw node value, before it is rewritten into a full
			// address.
			action.addZones(zoneUri);
			zoneUri = PageUtil.uriBuilder(action.getCtxPath(), action.getSitePrefix(),
					zoneUri + XUriManager.INSTANCE.cache().getExtension());
			// Check and add parameters
			if (!CollectionUtils.isEmpty(params)) {
				// Every request parameter with a non-null value is appended as key=value,
				// including "task" itself; null values are skipped.
				for (String key : params.keySet()) {
					Object value = params.get(key);
					if (value != null) {
						zoneUri = PageUtil.uriParam(zoneUri, key + "=" + value);
					}
				}
			}
			// The finished URI and its query are passed through queryStringSecured with the
			// servlet request before use.
			zoneUri = HttpRequestUtil.queryStringSecured(action.getHttpServletRequest(), zoneUri);
		}
		// Process instance
		ProcessInstanceModel processInstance = instanceBO.load(taskInstance.getProcessUUID());
		// Prepare variables
		GlobalVariable globalVariable = new GlobalVariable(processInstance.getVariables());
		// The process's own variables are the base, with the process id, principal, alias, site,
		// zone and context also set; processVariableBuilder turns this into the map the arc
		// conditions are evaluated against.
		globalVariable.setProcess(taskInstance.getProcessUUID());
		globalVariable.setAuthor(SecurityUtil.getPrincipal());
		globalVariable.setAuthorName(SecurityUtil.getAlias());
		globalVariable.setSite(action.getSiteID());
		globalVariable.setZone(taskInstance.getZone());
		globalVariable.setContext(taskInstance.getContext());
		Map<String, Object> variables = BusinessUtil.processVariableBuilder(globalVariable);
		logger.debug("Query graph {} and task {} ", taskInstance.getGraphUUID(), taskInstance.getTaskUUID());
		// The DTO carries the raw process variables, not the built map; the arcs are those of this
		// task node in the task's context, filtered against the built map.
		return new ObjectWebDataservice(new TaskInstanceDTO(zoneUri, processInstance.getVariables(), //
				filterArc(variables, arcBO.queryByContext( //
						taskInstance.getTaskUUID(), taskInstance.getContext()))));
	}

	/**
	 * Check the arc by conditions
	 *
	 * @param variables the variables used to evaluate the conditions
	 * @param search the arcs to check
	 * @return the arcs whose condition is empty or evaluates to true
	 */
	private List<ArcConditionModel> filterArc(Map<String, Object> variables, SearchDTO<ArcConditionModel> search) {
		logger.debug("Filter arc : {}", search.getTotal());
		// Returns a new list, empty when there is no search or no items; kept arcs stay in query
		// order.
		List<ArcConditionModel> results = new ArrayList<>();
		if (search != null && search.getTotal() > 0) {
			for (ArcConditionModel arc : search.getItems()) {
				logger.debug("Check condition {}", arc.getCondition());
				// An arc without a condition is kept. A Boolean result decides by its value, while
				// null or a non-Boolean leaves match true: a condition returning the string "yes"
				// keeps the arc, one returning false drops it.
				boolean match = true;
				if (StringUtils.hasLength(arc.getCondition())) {
					try {
						Object result = ExpressionUtil.executeExpression(arc.getCondition(), variables);
						if (result != null && result instanceof Boolean) {
							match = (Boolean) result;
						}
					} catch (Throwable t) {
						// Any Throwable from evaluation drops just this arc instead of failing the
						// whole request.
						match = false;
					}
				}
				if (match) {
					results.add(arc);
				}
			}
		}
		return results;
	}

}
