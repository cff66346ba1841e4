package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.data.SubProcessArcDTO;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.workflow.web.model.TaskNodeModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * detect a zone between the given two zones in graph.
 */
@Named("cloudwflarcdetect")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Graph Arc service")
@XPortalPageRequest(uri = "cloud/workflow/arc/detect",
        inherit = true,
        result = "json-xstream")
public class GraphArcDetectDataservice extends GraphAbstractDataservice {

    /**
     * start reports which task is external: 0 for neither, 1 for the first, 2 for the second. When
     * both are external the second check runs last, so start ends as 2 and the nodes are the
     * second's.
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {

        Object[] arcInformationObjects = graphArcCheck(action, parameters);
        GraphProcessModel processModel = (GraphProcessModel) arcInformationObjects[0];
        TaskNodeModel fromTask = (TaskNodeModel) arcInformationObjects[1];
        TaskNodeModel toTask = (TaskNodeModel) arcInformationObjects[2];

        SubProcessArcDTO arcDTO = new SubProcessArcDTO();
        arcDTO.setStart(0);
        if (fromTask.isExternal()) {
            arcDTO.setStart(1);
            // The node list is filled from the task nodes of the external's graph and the request's
            // "context" parameter.
            addTaskNodes(arcDTO.getNodes(), processModel, XParamUtils.getString("context", parameters),
                    fromTask.getProcessDefinition());
        }
        if (toTask.isExternal()) {
            // This runs independently of the first check, so when both tasks are external the list
            // is emptied and filled with the second's nodes only.
            arcDTO.setStart(2);
            arcDTO.getNodes().clear();
            addTaskNodes(arcDTO.getNodes(), processModel, XParamUtils.getString("context", parameters),
                    toTask.getProcessDefinition());
        }

        return new ObjectWebDataservice<SubProcessArcDTO>(arcDTO);
    }

    /**
     * collect the non-external named task nodes of the published graph named processDefinition.
     * 
     * @param taskNodes
     *            the list the found task nodes are added to.
     * @param processModel
     * @param context
     * @param processDefinition
     */
    private void addTaskNodes(List<TaskNodeModel> taskNodes, GraphProcessModel processModel, String context,
            String processDefinition) {
        // A null result or a total of zero or less leaves taskNodes unchanged, so the response
        // then carries an empty node list.
        GraphProcessModel external = getGraphBO().productionByName(processModel.getZone(), processDefinition);
        SearchDTO<TaskNodeModel> taskList = external == null ? null : getTaskNodeBO().queryByGraph(external.getUuid(), context);
        if (taskList == null || taskList.getTotal() <= 0) {
            return;
        }

        for (TaskNodeModel task : taskList.getItems()) {
            // External nodes and nodes with an empty or null name are left out.
            if (task.isExternal() || !StringUtils.hasLength(task.getNodeName())) {
                continue;
            }
            taskNodes.add(task);
        }
    }

}
