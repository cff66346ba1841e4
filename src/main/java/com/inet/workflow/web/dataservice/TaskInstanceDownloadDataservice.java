/*
 * Streams the document attached to a task's process, chosen by variable name, to a user who is an
 * actor of that task. The service requires the "task" and "attachment" parameters, loads the task
 * and confirms the current user is mapped as an actor for the task's zone and context. It then
 * finds the process variable whose key matches the attachment name, ignoring case. If that
 * variable is a proxy, its value goes as the document id to the inherited downloadOrViewDocument,
 * which works against the binary store returned by getDocXBO.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.bo.BigDataBO;
import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.data.VariableProxy;
import com.inet.workflow.web.model.BigDataModel;
import com.inet.workflow.web.model.ProcessInstanceModel;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.document.bo.AbstractionConvertBO;
import com.inet.xportal.document.dataservice.AbstractionConvertDataservice;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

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
@Named("cloudwfltaskdownload")
@XPortalDataService(roles = "$firm_user", description = "Workflow Task service")
@XPortalPageRequest(uri = "cloud/workflow/mytask/download", inherit = true, //
		action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream-cache")
public class TaskInstanceDownloadDataservice extends AbstractionConvertDataservice<BigDataModel> {
	/** Class logger */
	private final static Logger logger = LoggerFactory.getLogger(TaskInstanceDownloadDataservice.class);

	/** Actor Bean Object */
	@Inject
	private ActorMapBO actorMapBO;

	/** Process Instance Bean Object */
	@Inject
	private ProcessInstanceBO instanceBO;

	/** Binary Bean Object */
	@Inject
	private BigDataBO binaryBO;

	/** Task Bean Object */
	@Inject
	private TaskBO taskBO;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected AbstractionConvertBO<BigDataModel> getDocXBO() {
		// The inherited download and conversion logic reads documents through this BO.
		return binaryBO;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String taskUUID = XParamUtils.getString("task", params);
		if (!StringUtils.hasLength(taskUUID)) {
			logger.error("TaskID is required");
			throw new WebOSBOException("Bad request!");
		}
		// This is a process variable name, not a document id; the id is read from that variable
		// below.
		String variable = XParamUtils.getString("attachment", params);
		if (!StringUtils.hasLength(variable)) {
			logger.error("Attachment variable is required");
			throw new WebOSBOException("Bad request!");
		}
		// Task instance
		TaskModel taskInstance = taskBO.load(taskUUID);
		if (taskInstance == null) {
			logger.error("TaskID {} is not found", taskUUID);
			throw new WebOSBOException("Bad request!");
		}
		// Compare logged user with actor
		if (!actorMapBO.existedUsername(taskInstance.getZone(), taskInstance.getContext(),
				SecurityUtil.getPrincipal(), null)) {
			logger.error("No task {} for this {} user", taskUUID, SecurityUtil.getPrincipal());
			throw new WebOSBOException("Bad request!");
		}
		// Process instance
		ProcessInstanceModel processInstance = instanceBO.load(taskInstance.getProcessUUID());
		// An empty or missing variable map falls straight through to the final error.
		if (!CollectionUtils.isEmpty(processInstance.getVariables())) {
			for (String name : processInstance.getVariables().keySet()) {
				// Matching uses the map key ignoring case, so "Contract" finds a variable stored
				// as "contract".
				if (variable.equalsIgnoreCase(name)) {
					// Search inside the process
					VariableProxy proxy = processInstance.getVariables().get(name);
					// A matching variable that is not a proxy does not end the loop; the proxy
					// value is cast to String as the document id.
					if (proxy.isProxy()) {
						// The cast relies on the page mapping, which declares FileDownloadAction
						// as this URI's action.
						return new ObjectWebDataservice(downloadOrViewDocument((FileDownloadAction) action,
								(String) proxy.getValue(), params));
					}
				}
			}
		}
		// Reached when no variable matches or no match is a proxy.
		logger.error("There is no attachment for {} variable.", variable);
		throw new WebOSBOException("Bad request!");
	}

}
