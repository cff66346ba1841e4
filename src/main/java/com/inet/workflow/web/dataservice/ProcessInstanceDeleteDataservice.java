/*
 * Removes the uncompleted process instances of one graph within the request's zone and context,
 * inside a transaction. It requires a non-empty graph id and returns that id as the response. The
 * work is done by ProcessInstanceBO.removeUnCompleted.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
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

@Named("cloudwflprocinstancedelete")
@XPortalDataService(roles = { "$firm_user" }, description = "Process instance service")
@XPortalPageRequest(uri = "cloud/workflow/process/delete", inherit = true, transaction = true, result = "json-xstream")
public class ProcessInstanceDeleteDataservice extends DataServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(ProcessInstanceDeleteDataservice.class);

	@Inject
	private ProcessInstanceBO processBO;
	
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		String graph = XParamUtils.getString("graph", parameters);
		// An empty or absent graph records GRAPH_ID_MISSED and aborts before anything is removed.
		if (!StringUtils.hasLength(graph)) {
			logger.error("The graph ID is required.");
			action.getViolation().add(new ViolationDTO("GRAPH_ID", "GRAPH_ID", 1, "GRAPH_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// The argument order here is graph, zone, context, unlike the load calls elsewhere, which
		// take the id first and then zone and context.
		processBO.removeUnCompleted(graph, XParamUtils.getString("zone", parameters), XParamUtils.getString("context", parameters));
		
		// The response is the graph id that was sent, not a count or list of what was removed.
		return new ObjectWebDataservice(graph);
	}
}
