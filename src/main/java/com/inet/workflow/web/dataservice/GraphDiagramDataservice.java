/*
 * Returns the editor graph parsed from a stored process, chosen by the request's graph id and
 * zone. The injected graphBO loads the process model, and EditorGraphFactory turns its XML content
 * into an EditorGraph. That graph, not the model, is the result. Every failure path records a
 * violation on the action and throws, so no empty result is ever returned.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.bo.GraphProcessBO;
import com.inet.workflow.web.graph.model.EditorGraph;
import com.inet.workflow.web.graph.model.EditorGraphFactory;
import com.inet.workflow.web.model.GraphProcessModel;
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

/**
 * query a graph from graph id and site requested.
 */
@Named("cloudwflgraphdiagram")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Graph service")
@XPortalPageRequest(uri = "cloud/workflow/graph/diagram",
        inherit = true,
        result = "json-xstream")
public class GraphDiagramDataservice extends DataServiceMarker {

    private final static Logger logger = LoggerFactory.getLogger(GraphDiagramDataservice.class);

    /**
     * The container injects this field, and service needs it to be set before any request arrives.
     */
    @Inject
    private GraphProcessBO graphBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {

        String graphId = XParamUtils.getString("graph", parameters);
        String zone = XParamUtils.getString("zone", parameters);
        // Both parameters must be non-null and non-empty. If either is missing, the else branch
        // reports PROCESS_ID_MISSED, even when only the zone is absent.
        if (StringUtils.hasLength(graphId) && StringUtils.hasLength(zone)) {
            GraphProcessModel processModel = graphBO.loadByZone(graphId, zone);
            // A null model ends the request as PROCESS_NOT_FOUND before any parsing is tried.
            if (processModel == null) {
                logger.debug("The graph {} is not found or not in design model or invalidate site request.", graphId);
                action.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_NOT_FOUND"));
                throw new WebOSBOException("Bad request!");
            }
            // Content that cannot be turned into a graph is reported under PROCESS_XML.
            EditorGraph graph = EditorGraphFactory.loadFromXml(processModel.getContent());
            if (graph == null) {
                logger.debug("The graph {} is not contained any validate content.", graphId);
                action.getViolation().add(new ViolationDTO("PROCESS_XML", "PROCESS_XML", 1, "PROCESS_XML_BAD"));
                throw new WebOSBOException("Bad request!");
            }

            // The parsed graph is returned as it is, and nothing is saved. This endpoint's
            // annotation also carries no transaction flag.
            return new ObjectWebDataservice<EditorGraph>(graph);
        } else {
            logger.debug("The graph is required.");
            action.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
    }

}
