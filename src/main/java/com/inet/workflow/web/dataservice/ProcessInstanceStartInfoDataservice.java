/*
 * Lists the start nodes of a graph with their actors and the members behind those actors, for
 * display before a process is started. Beans are fetched from the WebContext cache rather than
 * injected. Start task nodes are queried by graph and context. For each start node, each non-empty
 * actor is resolved to an ActorMapModel by zone, context and actor. Each member code is turned
 * into a display name from its account profile. The response is a list of JSON objects with
 * nodeName, actors and members.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.bo.TaskNodeBO;
import com.inet.workflow.web.model.ActorMapModel;
import com.inet.workflow.web.model.TaskNodeModel;
import com.inet.xportal.common.profile.BaseAccountDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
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
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("cloudwflprocstartinfo")
@XPortalDataService(roles = { "$firm_user" }, description = "Process instance service")
@XPortalPageRequest(uri = "cloud/workflow/process/start/info", inherit = true, result = "json-xstream")
public class ProcessInstanceStartInfoDataservice extends DataServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(ProcessInstanceStartInfoDataservice.class);

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		String graph = XParamUtils.getString("graph", parameters);
		String context = XParamUtils.getString("context", parameters);
		String zone = XParamUtils.getString("zone", parameters);
		
		if (!StringUtils.hasLength(graph)) {
			logger.error("The graph is required.");
			action.getViolation().add(new ViolationDTO("GRAPH_ID", "GRAPH_ID", 1, "GRAPH_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		
		List<JSONObject> lists = new ArrayList<JSONObject>();
		
		// The query takes graph and context only, while the actor lookups below also use the
		// request zone.
		SearchDTO<TaskNodeModel> searchDTO = WebContext.INSTANCE.cache().getBean(TaskNodeBO.class).queryTaskNodeStart(graph, context);
		// When the total is zero, no items are read and the response is an empty list.
		if (searchDTO.getTotal() > 0) {		
			for (TaskNodeModel node : searchDTO.getItems()) { 
				// Items are filtered again on isStart, so only nodes flagged as start are
				// reported.
				if (node.isStart()) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("nodeName", node.getNodeName());
					jsonObject.put("actors", node.getActors());
					
					//member display
					JSONArray memberArray = new JSONArray();
					// A null actor list still produces a node entry with an empty members array.
					// Empty actor strings are skipped.
					if (node.getActors() != null) for (String actor : node.getActors()) {
						if (StringUtils.hasLength(actor)) {
							ActorMapModel map = WebContext.INSTANCE.cache().getBean(ActorMapBO.class).load(zone, context, actor); 
							logger.debug("actor {} map model is {}", actor, map);
							// An actor with no map model contributes nothing. An actor with a map
							// adds one JSON object per member, so a member shared by two actors
							// appears twice.
							if (map != null) for (String member : map.getMembers()) {
								JSONObject memberObject = new JSONObject();
								
								BaseAccountDTO accountDTO = ConfigureLoader.INSTANCE.ini().getHdlUserProfile().loadAccountProfile(member);
								String fname = (StringUtils.hasLength(accountDTO.getFname())) ? accountDTO.getFname() : "";
						    	String mname = (StringUtils.hasLength(accountDTO.getMname())) ? accountDTO.getMname() : "";
						    	String lname = (StringUtils.hasLength(accountDTO.getLname())) ? accountDTO.getLname() : "";
						    	
						    	// Missing name parts become empty strings but the spaces remain.
						    	// For example, fname "An", no middle name and lname "Le" give "An
						    	// Le" with two spaces, and all parts missing give two spaces.
						    	String memberName = String.format("%s %s %s", fname, mname, lname);
						    	
						    	memberObject.put("usercode", member);
						    	memberObject.put("username", memberName);
						    	
						    	memberArray.add(memberObject);
							}
						}
					}
					jsonObject.put("members", memberArray);
					
					lists.add(jsonObject);
				}
			}
		}
		
		return new ObjectWebDataservice(lists);
	}
}
