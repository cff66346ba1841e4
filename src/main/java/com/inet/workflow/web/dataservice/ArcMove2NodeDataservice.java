/*
 * Returns the users who can act at the node reached by following a named arc (the "direction") out
 * of a task. It loads the task and checks that the caller's principal is a registered actor in the
 * task's zone and context. It then finds the arc by task UUID and direction name and loads the
 * arc's target node from the arc's graph process. Finally it expands each of the node's actors
 * into member accounts. Any failed lookup adds a violation to the action and throws a
 * WebOSBOException; success yields a NodeMember holding the node name and a de-duplicated list of
 * usercode/username objects.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.bo.ArcConditionBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.bo.TaskNodeBO;
import com.inet.workflow.web.data.NodeMember;
import com.inet.workflow.web.model.ActorMapModel;
import com.inet.workflow.web.model.ArcConditionModel;
import com.inet.workflow.web.model.TaskModel;
import com.inet.workflow.web.model.TaskNodeModel;
import com.inet.xportal.common.profile.BaseAccountDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named(value = "cloudwflarc2node")
@XPortalDataService(roles = { "$firm_user" }, description = "Workflow Task service")
@XPortalPageRequest(uri = "cloud/workflow/arc2node", inherit = true, result = "json-xstream")
public class ArcMove2NodeDataservice extends DataServiceMarker {

	private final static Logger logger = LoggerFactory.getLogger(ArcMove2NodeDataservice.class);

	// Only this business object is injected; TaskBO, ArcConditionBO and TaskNodeBO are fetched
	// from the web context cache on each call.
	@Inject
	private ActorMapBO actorBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters)
			throws WebOSBOException {

		String taskId = XParamUtils.getString("task", parameters);
		if (!StringUtils.hasLength(taskId)) {
			logger.error("Task ID is required");
			action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		String direction = XParamUtils.getString("direction", parameters);
		if (!StringUtils.hasLength(direction)) {
			logger.error("Direction name is required");
			action.getViolation().add(new ViolationDTO("DIRECTION", "DIRECTION", 1, "DIRECTION_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		TaskBO taskBO = WebContext.INSTANCE.cache().getBean(TaskBO.class);

		TaskModel task = taskBO.load(taskId);
		if (task == null) {
			logger.error("The task ID {} is not found!", taskId);
			action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		// A caller who is not registered in the task's zone and context gets the same
		// TASK_NOT_FOUND code as a missing task, so the response does not reveal which case
		// occurred.
		if (!actorBO.existedUsername(task.getZone(), task.getContext(), SecurityUtil.getPrincipal(), null)) {
			logger.error("The task ID {} is not matched with your request!", taskId);
			action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		ArcConditionBO arcBO = WebContext.INSTANCE.cache().getBean(ArcConditionBO.class);
		// The direction parameter is matched as an arc name within this task's UUID.
		ArcConditionModel arc = arcBO.loadByArcName(task.getTaskUUID(), direction);
		if (arc == null) {
			logger.error("Arc {} of {} task is not found!", direction, task.getTaskUUID());
			action.getViolation().add(new ViolationDTO("DIRECTION", "DIRECTION", 1, "DIRECTION_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		logger.debug("Node {} is move from {} direction", arc.getArcTo(), direction);
		TaskNodeBO nodeBO = WebContext.INSTANCE.cache().getBean(TaskNodeBO.class);
		// The target node is looked up by the arc's destination name within the arc's graph
		// process, not the task's.
		TaskNodeModel node = nodeBO.loadByName(arc.getGraphProcessUUID(), null, arc.getArcTo());
		if (node == null) {
			logger.error("Node {} is not found!", arc.getArcTo());
			action.getViolation().add(new ViolationDTO("NODE_NAME", "NODE_NAME", 1, "NODE_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		NodeMember nodeMember = new NodeMember();
		nodeMember.setNodeName(node.getNodeName());
		// A node without actors returns a NodeMember carrying only the node name.
		if (!CollectionUtils.isEmpty(node.getActors())) {

			for (String actor : node.getActors()) {
				// Actors with no actor map or with an empty member list are skipped without error.
				ActorMapModel actorMap = actorBO.load(task.getZone(), task.getContext(), actor);
				if (actorMap != null && !CollectionUtils.isEmpty(actorMap.getMembers())) {
					for (String member : actorMap.getMembers()) {
						// A user shared by several actors is added once, matched on usercode; for
						// example, actors A {u1,u2} and B {u2,u3} give u1, u2, u3.
						if (nodeMember.getMembers().stream().noneMatch(user -> member.equals(user.get("usercode")))) {
							BaseAccountDTO baseUser = ConfigureLoader.INSTANCE.ini().getHdlUserProfile()
									.loadAccountProfile(member);
							// The first, middle and last names are joined with single spaces; a
							// null part is printed as the text "null" by String.format.
							String userName = String.format("%s %s %s", baseUser.getFname(), baseUser.getMname(),
									baseUser.getLname());
							JSONObject user = new JSONObject();
							user.put("usercode", member);
							user.put("username", userName);

							nodeMember.getMembers().add(user);
						}
					}
				}
			}
		}

		return new ObjectWebDataservice(nodeMember);
	}

}
