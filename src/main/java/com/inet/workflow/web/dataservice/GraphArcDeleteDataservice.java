/*
 * Removes the arc from one task node to another in a process graph and saves the changed graph.
 * graphArcCheck supplies the process model and both task nodes. Their node names then select the
 * member and the arc inside the graph parsed from the model's XML content. graphUpdate receives
 * the edited graph along with the same model, and that model is returned as the JSON result. Each
 * failure adds a coded violation to the action before throwing.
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

import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * delete the arc between two members in graph.
 */
@Named("cloudwflarcdelete")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Graph Arc service")
@XPortalPageRequest(uri = "cloud/workflow/arc/delete",
        inherit = true,
        transaction = true,
        result = "json-xstream")
public class GraphArcDeleteDataservice extends GraphAbstractDataservice {

    private final static Logger logger = LoggerFactory.getLogger(GraphArcDeleteDataservice.class);

    @SuppressWarnings("unchecked")
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {

        // Slot 0 is cast to the process model, and slots 1 and 2 to the start and end task nodes,
        // so graphArcCheck must keep that order.
        Object[] arcInformationObjects = graphArcCheck(action, parameters);
        GraphProcessModel processModel = (GraphProcessModel) arcInformationObjects[0];
        String startNodeName = ((TaskNodeModel) arcInformationObjects[1]).getNodeName();
        String endNodeName = ((TaskNodeModel) arcInformationObjects[2]).getNodeName();

        // The graph is rebuilt from the stored XML on every call. A null result means the content
        // could not be parsed, and the request ends under PROCESS_XML.
        EditorGraph graph = EditorGraphFactory.loadFromXml(processModel.getContent());
        if (graph == null) {
            logger.error("The graph {} is not contained any validate content.", processModel.getUuid());
            action.getViolation().add(new ViolationDTO("PROCESS_XML", "PROCESS_XML", 1, "PROCESS_XML_BAD"));
            throw new WebOSBOException("Bad request!");
        }
        GraphMemberState member = graph.findMemberByName(startNodeName);
        if (member == null) {
            logger.error("The node {} is not found in process.", startNodeName);
            action.getViolation().add(new ViolationDTO("NODE_NAME", "NODE_NAME", 1, "NODE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // Only the outgoing arcs of the start member are searched, so an arc stored in the other
        // direction is not found. An empty or missing list is reported as NODE_ARC_MISSED.
        List<ArcState> arcStates = graph.getOutArcs(member);
        if (CollectionUtils.isEmpty(arcStates)) {
            logger.error("The member {} is not contained any arc.", startNodeName);
            action.getViolation().add(new ViolationDTO("NODE_ARC", "NODE_ARC", 1, "NODE_ARC_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // Arcs are matched by the name of their end member. The loop stops at the first match, so
        // if two arcs lead to the same end, one call removes only one of them.
        for (ArcState arcState : arcStates) {
            if (endNodeName.equals(arcState.getEndMember().getName())) {
                graph.removeArc(arcState);
                break;
            }
        }

        graphUpdate(action, graph, processModel);
        return new ObjectWebDataservice<GraphProcessModel>(processModel);
    }

}
