/*
 * Starts a new process instance of a graph for the current user. It checks that the graph id is
 * present and that graphActorBO allows the principal to start it. It then loads the graph's
 * production version and builds a ProcessInstanceModel from the graph and from request parameters
 * prefixed with an underscore. The instance is stored through processBO, and a WorkflowEngine is
 * initialised with the new uuid. The stored model, now carrying its uuid, is returned. An optional
 * redirect parameter sets the action's redirect page.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowEngine;
import com.inet.workflow.web.bo.GraphProcessBO;
import com.inet.workflow.web.bo.ProcessActorBO;
import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.workflow.web.data.VariableProxy;
import com.inet.workflow.web.data.VersionState;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.workflow.web.model.ProcessInstanceModel;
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

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("cloudwflprocstart")
@XPortalDataService(roles = { "$firm_user" }, description = "Process instance service")
@XPortalPageRequest(uri = "cloud/workflow/process/start", inherit = true, transaction = true, result = "json-xstream")
public class ProcessInstanceStartDataservice extends DataServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(ProcessInstanceStartDataservice.class);

	@Inject
	private GraphProcessBO graphBO;
	
	@Inject
	private ProcessInstanceBO processBO;
	
	@Inject
	private ProcessActorBO graphActorBO;
	
	@SuppressWarnings("unchecked")
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) 
		throws WebOSBOException {
		String graph = XParamUtils.getString("graph", parameters);
		String context = XParamUtils.getString("context", parameters);
		String zone = XParamUtils.getString("zone", parameters);
		
		if (!StringUtils.hasLength(graph)) {
			logger.error("The graph is required.");
			action.getViolation().add(new ViolationDTO("GRAPH_ID", "GRAPH_ID", 1, "GRAPH_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		
		logger.debug("The graph {} of {} context is checking.", graph, context);
		// Permission is checked against the request zone and context before the graph itself is
		// loaded. A user who may not start the graph gets the same GRAPH_NOT_FOUND code as a
		// missing graph.
		if (!graphActorBO.enabled(zone, context, graph, SecurityUtil.getPrincipal())) {
			logger.error("The graph is not allowed start by {} user in site {}.", SecurityUtil.getPrincipal(), action.getSiteID());
			action.getViolation().add(new ViolationDTO("GRAPH_ID", "GRAPH_ID", 1, "GRAPH_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");			
		}
		
		// Only the PRODUCTION version is loaded, and by graph and zone only, so a graph still in
		// design gives null here.
		GraphProcessModel graphModel = graphBO.loadByVersion(graph, zone, VersionState.PRODUCTION);	
		if (graphModel == null) {
			logger.error("The graph {} is not found or in design model or invalidate site request.", graph);
			action.getViolation().add(new ViolationDTO("GRAPH_ID", "GRAPH_ID", 1, "GRAPH_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		
		String redirect = XParamUtils.getString("redirect", parameters);
		// A redirect starting with "#" clears the redirect page to an empty string. Any other
		// non-empty value is used as given, and an absent one leaves the action unchanged.
		if (StringUtils.hasLength(redirect)) {
			if (redirect.startsWith("#"))
				action.setRedirectPage("");
			else
				action.setRedirectPage(redirect);
		}
		
		ProcessInstanceModel model = new ProcessInstanceModel();
		model.setContext(context);
		// The zone stored on the instance is the graph's zone, not the zone parameter. The engine
		// init below uses the same graph zone.
		model.setZone(graphModel.getZone());
		model.setGraph(graph);
		model.setName(graphModel.getName());
		model.setBrief(graphModel.getBrief());
		model.setCreated(new Date().getTime());
		//parse process parameters fields
		model.setVariables(new HashMap<>());
		// Each parameter whose key starts with "_" and whose value is non-null becomes a variable
		// without the underscore. For example, "_amount"=5 is stored as "amount", while "amount"=5
		// is ignored. A bare "_" key maps to the empty name.
		for (String key : parameters.keySet())
			if ((key.startsWith("_")) && (parameters.get(key) != null))
				model.getVariables().put(key.substring(1), new VariableProxy(parameters.get(key)));

		//user indentify
		model.setAuthorCode(SecurityUtil.getPrincipal());
		model.setAuthorName(SecurityUtil.getAlias());
		
		//insert the process instance to NoSQL
		String processUuid = processBO.add(model);
		// The uuid is only known after add, so the model is stored without it and the uuid is set
		// on the returned object afterwards.
		model.setUuid(processUuid);
		
		try {
			logger.debug("Execute {} process...", graphModel.getName());
			// The engine needs the persisted uuid, which is why it runs after add. The last
			// argument is true here, in contrast to the reject service's false.
			new WorkflowEngine().init(action.getSiteID(), graphModel.getZone(), context, processUuid, model.getAuthorCode(),
					model.getAuthorName(), true);
		} catch (Throwable t) {
			// Any Throwable from init becomes ENGINE_FAIL and a WebOSBOException, so no model is
			// returned on failure.
			logger.error("Fail to start process {}. {}", graphModel.getName(), t);
			action.getViolation().add(new ViolationDTO("ENGINE", "ENGINE", 1, "ENGINE_FAIL"));
			throw new WebOSBOException("Throwable", t);
		}
		logger.debug("process start with model: {}", model);
		
		return new ObjectWebDataservice(model);
	}

}
