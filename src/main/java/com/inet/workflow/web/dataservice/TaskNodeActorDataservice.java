/*
 * Returns the task graphs the logged-in user may act on in a zone. ActorMapBO gives the actor
 * names mapped to the current principal for the requested zone and context, and TaskNodeBO queries
 * graphs by those actors in the same zone. Both parameters go through without checks, and the
 * context narrows only the actor lookup, not the graph query.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.bo.TaskNodeBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP load of the graphs for my actors.<br>
 *
 */
@Named("cloudwfltasknodelist")
@XPortalDataService(roles = "$firm_user", description = "Workflow Graph service")
@XPortalPageRequest(uri = "cloud/workflow/tasknote/list", inherit = true, result = "json-xstream")
public class TaskNodeActorDataservice extends DataServiceMarker {
	/** Class logger */
	protected final static Logger logger = LoggerFactory.getLogger(TaskNodeActorDataservice.class);

	/** Actor Bean Object */
	@Inject
	private ActorMapBO actorMapBO;

	/** Task Node Bean Object */
	@Inject
	private TaskNodeBO taskNodeBO;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// Get all actors of the logged user
		List<String> actors = actorMapBO.actorByUsername(XParamUtils.getString("zone", params),
				XParamUtils.getString("context", params), SecurityUtil.getPrincipal());
		// Whatever queryGraphByActor returns, including an empty result, is wrapped and returned
		// without further checks.
		return new ObjectWebDataservice(
				taskNodeBO.queryGraphByActor(XParamUtils.getString("zone", params), actors));
	}

}
