/*
 * Takes an admin request naming a graph and a comma-separated actor list and passes the cleaned
 * list to processActorBO.update. It first requires both the actor and graph values. It then keeps
 * only actors that actorMapBO reports as existing for the request's zone and context, dropping
 * repeats. The result of update, along with the graph and service URI, becomes the JSON response.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.bo.ProcessActorBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("cloudwflprocessassign")
@XPortalDataService(roles = { WorkflowRoleDefined.ROLE_WFL_ADMIN }, description = "Workflow Graph service")
@XPortalPageRequest(uri = "cloud/workflow/process/assign", inherit = true, transaction = true, result = "json-xstream")
public class ProcessActorUpdateDataservice extends DataServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(ProcessActorUpdateDataservice.class);

	@Inject
	private ProcessActorBO processActorBO;
	
	@Inject
	private ActorMapBO actorMapBO;
	
	@SuppressWarnings("unchecked")
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		String actorString = XParamUtils.getString("actor", parameters);
		String graph = XParamUtils.getString("graph", parameters);
		String serviceUri = XParamUtils.getString("service", parameters);
		
		// Both values must be non-empty. The violation always names ACTOR_NAME, even when only the
		// graph is missing, and the exception stops the request before any lookup.
		if ((!StringUtils.hasLength(actorString)) || (!StringUtils.hasLength(graph))) {
			logger.error("The actor and graph are required.");
			action.getViolation().add(new ViolationDTO("ACTOR_NAME", "ACTOR_NAME", 1, "ACTOR_IS_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		
		String zone = XParamUtils.getString("zone", parameters);
		String context = XParamUtils.getString("context", parameters);
		
		List<String> actors = new ArrayList<String>();
		
		// The split does not trim, so "a, b" checks "a" and " b". An empty piece from "a,,b" is
		// still passed to existedActor. For example, "a,b,a,x" where x is unknown yields [a, b]:
		// the second "a" is skipped by the contains check and order is kept.
		for (String actor : actorString.split(","))
			if ((actorMapBO.existedActor(zone, context, actor)) && (!actors.contains(actor))) actors.add(actor);
		
		// Zone and context are read again from the same parameters, so they match the values used
		// in the existence filter above.
		return new ObjectWebDataservice(processActorBO.update(XParamUtils.getString("zone", parameters), XParamUtils.getString("context", parameters), graph, serviceUri, actors));
	}

}
