/*
 * Replaces the actor list of a task node, and optionally its zone URI, for workflow admins inside
 * a transaction. The node is found by uuid when "task" is given, otherwise by graph and task name,
 * both then required. A node that cannot be found is not an error: nothing is updated and null is
 * returned.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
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

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP service for assign an actor to the node in particular process.<br>
 *
 */
@Named("cloudwflactorassign")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Task Actor service")
@XPortalPageRequest(uri = "cloud/workflow/actor/assign", inherit = true, transaction = true, //
		result = "json-xstream")
public class TaskNodeAssignDataservice extends DataServiceMarker {
	/** Class logger */
	private final static Logger logger = LoggerFactory.getLogger(TaskNodeAssignDataservice.class);

	/** Task Node Bean Object */
	@Inject
	private TaskNodeBO taskNodeBO;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// Get actor(s)
		String actors = XParamUtils.getString("actor", params);
		// "actor" holds a comma-separated list and is only checked for being non-empty.
		if (!StringUtils.hasLength(actors)) {
			logger.debug("The actor is required.");
			throw new WebOSBOException("Bad request!");
		}
		TaskNodeModel node = null;
		// Check for UUID first
		String uuid = XParamUtils.getString("task", params);
		// A non-empty "task" uuid takes priority; "name" and "graph" are then ignored even if
		// given.
		if (StringUtils.hasLength(uuid)) {
			node = taskNodeBO.load(uuid);
		} else {
			// Check for task name and process UUID in non UUID mode
			String name = XParamUtils.getString("name", params);
			if (!StringUtils.hasLength(name)) {
				logger.debug("The task name is required.");
				throw new WebOSBOException("Bad request!");
			}
			String graph = XParamUtils.getString("graph", params);
			if (!StringUtils.hasLength(graph)) {
				logger.debug("The process ID is required.");
				throw new WebOSBOException("Bad request!");
			}
			node = taskNodeBO.loadByName(graph, null, name);
		}
		if (node != null) {
			// Assign new actor
			node.setActors(new ArrayList<String>());
			// The list is replaced, not merged: "a,b" yields actors a and b and drops earlier
			// ones. split keeps spaces, so "a, b" stores " b"; trailing empty entries are dropped.
			node.getActors().addAll(CollectionUtils.asList(actors.split(",")));
			// URI
			String zoneUri = XParamUtils.getString("zoneUri", params);
			// An empty or missing zoneUri leaves the node's current URI unchanged.
			if (StringUtils.hasLength(zoneUri)) {
				node.setZoneUri(zoneUri);
			}
			// The update is keyed by the loaded node's own uuid, which also covers lookups by
			// name.
			taskNodeBO.update(node.getUuid(), node);
		}
		return new ObjectWebDataservice(node);
	}

}
