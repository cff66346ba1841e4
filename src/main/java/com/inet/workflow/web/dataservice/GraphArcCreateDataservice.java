/*
 * Adds a labelled arc between two nodes of a workflow graph process and hands the changed graph to
 * graphUpdate; the annotations limit it to the workflow admin role and mark the request as
 * transactional. After checking the label, it relies on graphArcCheck from the parent class to
 * return the process and the from and to task nodes. The process XML is parsed into an
 * EditorGraph, and both node names must resolve to members of that graph. External members
 * additionally need an external-point name from fromext or endext. The arc is linked to both
 * members and added to the graph, and the process model is returned.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.graph.model.ArcState;
import com.inet.workflow.web.graph.model.EditorGraph;
import com.inet.workflow.web.graph.model.EditorGraphFactory;
import com.inet.workflow.web.graph.model.GraphMemberState;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.workflow.web.model.TaskNodeModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named(value = "cloudwflarccreate")
@XPortalDataService(roles = { WorkflowRoleDefined.ROLE_WFL_ADMIN }, description = "Workflow Graph service")
@XPortalPageRequest(uri = "cloud/workflow/arc/create", inherit = true, transaction = true, result = "json-xstream")
public class GraphArcCreateDataservice extends GraphAbstractDataservice {

	private final static Logger logger = LoggerFactory.getLogger(GraphArcCreateDataservice.class);

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters)
			throws WebOSBOException {

		// The label is checked before graphArcCheck runs, so a missing label is reported even when
		// other parameters are also wrong.
		String label = XParamUtils.getString("label", parameters);
		if (!StringUtils.hasLength(label)) {
			logger.error("The label is required.");
			action.getViolation().add(new ViolationDTO("ARC_LABEL", "ARC_LABEL", 1, "ARC_LABEL_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		// The casts below need this order: index 0 is the GraphProcessModel, 1 the from node and 2
		// the to node; any other order fails with a ClassCastException.
		Object[] graphObject = graphArcCheck(action, parameters);
		GraphProcessModel graphProcess = (GraphProcessModel) graphObject[0];
		String nodeFrom = ((TaskNodeModel) graphObject[1]).getNodeName();
		String nodeTo = ((TaskNodeModel) graphObject[2]).getNodeName();

		// A null graph means the stored content did not load as a graph, and the request is
		// rejected.
		EditorGraph graph = EditorGraphFactory.loadFromXml(graphProcess.getContent());
		if (graph == null) {
			logger.error("The graph {} is not contained any validate content.", graphProcess.getUuid());
			action.getViolation().add(new ViolationDTO("PROCESS_XML", "PROCESS_XML", 1, "PROCESS_XML_BAD"));
			throw new WebOSBOException("Bad request!");
		}

		// The members are looked up by name in the parsed graph, so a task node missing from the
		// process XML is rejected here.
		GraphMemberState fromMember = graph.findMemberByName(nodeFrom);
		if (fromMember == null) {
			logger.error("The node {} is not found in process.", nodeFrom);
			action.getViolation().add(new ViolationDTO("NODE_NAME", "NODE_NAME", 1, "NODE_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		GraphMemberState toMember = graph.findMemberByName(nodeTo);
		if (toMember == null) {
			logger.error("The node {} is not found in process.", nodeTo);
			action.getViolation().add(new ViolationDTO("NODE_NAME", "NODE_NAME", 1, "NODE_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		String fromExternal = null;
		// The fromext parameter is read and required only when the start member is external;
		// otherwise the arc's start external stays null.
		if (fromMember.isExternal()) {
			fromExternal = XParamUtils.getString("fromext", parameters);
			if (!StringUtils.hasLength(fromExternal)) {
				logger.error("The fromext are required.");
				action.getViolation().add(new ViolationDTO("FROM_EXT", "FROM_EXT", 1, "FROM_EXT_MISSED"));
				throw new WebOSBOException("Bad request!");
			}
		}

		String toExternal = null;
		// The endext parameter is read and required only when the end member is external;
		// otherwise the arc's end external stays null.
		if (toMember.isExternal()) {
			toExternal = XParamUtils.getString("endext", parameters);
			if (!StringUtils.hasLength(toExternal)) {
				logger.error("The endext are required.");
				action.getViolation().add(new ViolationDTO("END_EXT", "END_EXT", 1, "END_EXT_MISSED"));
				throw new WebOSBOException("Bad request!");
			}
		}
		logger.debug("The start {} external and end {} external", fromExternal, toExternal);
		// The constructor takes the label, then the start external, then the end external,
		// matching the from and to members attached below.
		ArcState arc = new ArcState(label, fromExternal, toExternal);

		logger.debug("The StartMember {} and EndMember {}", toMember, fromMember);

		// Both ends are attached before addArc, so the graph receives a fully linked arc.
		arc.setEndMember(toMember);
		arc.setStartMember(fromMember);

		graph.addArc(arc);

		// The response returns the same process object that was passed to graphUpdate.
		graphUpdate(action, graph, graphProcess);

		return new ObjectWebDataservice(graphProcess);
	}

}
