/*
 * Lists the actor mappings of a zone and context, limited to actors that task nodes of the zone's
 * graphs reference. First, the uuids of the zone's graphs are collected. Next, the actors named on
 * the nodes of those graphs are merged into a list without duplicates. Finally, ActorMapBO filters
 * the zone and context mappings by that list.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.bo.GraphProcessBO;
import com.inet.workflow.web.bo.TaskNodeBO;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.workflow.web.model.TaskNodeModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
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

import org.apache.shiro.util.CollectionUtils;

@Named("cloudwflaliasgraphlist")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Alias service")
@XPortalPageRequest(uri = "cloud/workflow/alias/graphlist", inherit = true, result = "json-xstream")
public class WorkflowGraphActorDataservice extends DataServiceMarker {

	@Inject
	private GraphProcessBO graphBO;
	
	@Inject
	private TaskNodeBO nodeBO;
	
	@Inject
	private ActorMapBO actorBO;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String zone = XParamUtils.getString("zone", params);
		List<String> graphs = new ArrayList<String>();
		SearchDTO<GraphProcessModel> graphRet = graphBO.queryUUIDs(zone);
		// A null or empty graph result leaves the uuid list empty. The empty list is still passed
		// to the node query rather than short-circuiting.
		if (graphRet != null && graphRet.getTotal() > 0) {
			for (GraphProcessModel model : graphRet.getItems())
				graphs.add(model.getUuid());
		}
		
		List<String> actors = new ArrayList<String>();
		SearchDTO<TaskNodeModel> nodeRet = nodeBO.queryActorByGraph(graphs);
		// Node results are handled the same way, so with no nodes the mapping query receives an
		// empty actor list.
		if (nodeRet!=null && nodeRet.getTotal()>0) {
			for (TaskNodeModel model: nodeRet.getItems())
				addActor(actors, model.getActors());
		}
		
		// The context parameter is read only here. It narrows the mappings, not the graphs or
		// nodes.
		return new ObjectWebDataservice(actorBO.queryByContext(zone, XParamUtils.getString("context", params),actors));
	}

	/**
	 * Appends each actor not already present, keeping the order of first appearance. For example,
	 * actors [a] and newActors [b, a, b] give [a, b]. A null or empty newActors leaves the list
	 * unchanged. The contains check is a linear scan, so the cost grows with the square of the
	 * number of distinct actors.
	 */
	private void addActor(List<String> actors,List<String> newActors) {
		if (!CollectionUtils.isEmpty(newActors)) {
			for (String actor:newActors){
				if (!actors.contains(actor))
					actors.add(actor);
			}
		}
	}

}
