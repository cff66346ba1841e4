/*
 * Removes actor mappings in a zone and context for workflow admins. It refuses when no actor is
 * given or when some task node still references the actor. Otherwise it removes either a single
 * user's mapping or every mapping of the actor, and returns the actor id.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.bo.TaskNodeBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ViolationDTO;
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

@Named("cloudwflaliasdelete")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Alias service")
@XPortalPageRequest(uri = "cloud/workflow/alias/delete", inherit = true, transaction=true, result = "json-xstream")
public class WorkflowActorDeleteDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory.getLogger(WorkflowActorDeleteDataservice.class);

	@Inject
	private ActorMapBO actorMapBO;
	
	@Inject
	private TaskNodeBO taskNodeBO;
	
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
		String actor = XParamUtils.getString("actor", params);
		// Each rejection in this method adds a ViolationDTO to the action before throwing, so the
		// client gets a specific code (ACTOR_IS_MISSED or ACTOR_IN_USED) alongside the generic
		// "Bad request!".
		if (!StringUtils.hasLength(actor)) {
			logger.error("The actor is required.");
			action.getViolation().add(new ViolationDTO("ACTOR_NAME", "ACTOR_NAME",
					1, "ACTOR_IS_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		// The in-use check runs before anything is removed. An actor referenced by a node
		// therefore keeps all its mappings, even when only one user's mapping was requested.
		if (taskNodeBO.existedActor(actor)) {
			logger.error("The actor is used.");
			action.getViolation().add(new ViolationDTO("ACTOR_NAME", "ACTOR_NAME",
					1, "ACTOR_IN_USED"));
			throw new WebOSBOException("Bad request!");
		}
		
		String username = XParamUtils.getString("username", params);
		// Example: actor=approver with username=alice removes only alice's mapping, while
		// actor=approver alone removes all of approver's mappings in that zone and context.
		if (StringUtils.hasLength(username))
			actorMapBO.removeByUser(XParamUtils.getString("zone", params), XParamUtils.getString("context", params), actor, username);
		else
			actorMapBO.removeByActor(XParamUtils.getString("zone", params), XParamUtils.getString("context", params), actor);

		// The response wraps only the actor name, not a count or the removed records.
		return new ObjectWebDataservice(new IdentityDTO(actor));
	}

}
