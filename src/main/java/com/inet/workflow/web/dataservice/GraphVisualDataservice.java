/*
 * Gathers what the visual designer needs for one process graph. It loads the graph by uuid and
 * zone, then fetches its task nodes for the request's context and its arc conditions. All three go
 * into one VisualProcessDTO. A missing graph parameter or unknown graph ends the request with an
 * exception before any node or arc query runs.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ArcConditionBO;
import com.inet.workflow.web.bo.GraphProcessBO;
import com.inet.workflow.web.bo.TaskNodeBO;
import com.inet.workflow.web.data.VisualProcessDTO;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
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

/**
 * Visual design.
 */
@Named("cloudwflvisualdesign")
@XPortalDataService(roles = "$firm_user", description = "Process Visual Design service")
@XPortalPageRequest(uri = "cloud/workflow/visualdesign", inherit = true, result = "json-xstream")
public class GraphVisualDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory.getLogger(GraphVisualDataservice.class);
	@Inject
	private GraphProcessBO graphBO;

	@Inject
	private ArcConditionBO arcBO;

	@Inject
	private TaskNodeBO taskNodeBO;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

		String graphUUID = XParamUtils.getString("graph", params);
		String zone = XParamUtils.getString("zone", params);

		// Checked before any lookup so an empty uuid never reaches the business object.
		if (!StringUtils.hasLength(graphUUID)) {
			logger.debug("The graph is required.");
			throw new WebOSBOException("Bad request!");
		}

		// Unlike the graph uuid, an empty zone is not rejected here and is passed on to
		// loadByZone.
		GraphProcessModel graph = graphBO.loadByZone(graphUUID, zone);
		if (graph == null) {
			logger.debug("The graph {} is not found or in design model or invalidate site request.", graphUUID);
			throw new WebOSBOException("Bad request!");
		}

		// get task nodes
		SearchDTO taskNodes = taskNodeBO.queryByGraph(graph.getUuid(), XParamUtils.getString("context", params));

		// Arc conditions are looked up by graph id only, while task nodes also get the context's
		// attributes. Both use the loaded graph's uuid.
		SearchDTO arcCondition = arcBO.queryByGraph(graph.getUuid());

		// An empty or null node or arc result is passed as null, not as an empty list, so the
		// client sees a missing field rather than an empty array.
		return new ObjectWebDataservice(new VisualProcessDTO(
				graph,
				taskNodes != null && taskNodes.getTotal() > 0 ? taskNodes.getItems() : null,
				arcCondition != null && arcCondition.getTotal() > 0 ? arcCondition.getItems() : null));

	}

}
