/*
 * Lists the tasks of one process instance that the current user may backtrack to. Completed tasks
 * are fetched for the process, zone, context and principal. Each one is kept only when
 * completedAfterTask returns false for its uuid. The request requires the "process" parameter and
 * returns a list result.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets all task that could backtrack in a proccess instance.
 *
 */
@Named("cloudwflprocessbacktrack")
@XPortalPageRequest(uri = "cloud/workflow/process/backtrack", inherit = true, result = "json-xstream")
@XPortalDataService(roles = "$firm_user", description = "Workflow Task service")
public class TaskBacktrackListDataservice extends DataServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(TaskBacktrackListDataservice.class);

    @Inject
    private TaskBO taskBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String processId = XParamUtils.getString("process", params);
        if (!StringUtils.hasLength(processId)) {
            logger.error("The proccess instance ID is required.");
            action.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // Starting from an empty list means the response is an empty list, not null, when nothing
        // qualifies.
        List<TaskModel> candidateTasks = new ArrayList<>();
        SearchDTO<TaskModel> completedTasks = this.taskBO.queryCompletor(processId, XParamUtils.getString("zone", params), XParamUtils.getString("context", params), SecurityUtil.getPrincipal());
        // A null search result and a total of zero both skip the loop; the total, not the item
        // list, serves as the emptiness test.
        if (completedTasks != null && completedTasks.getTotal() > 0) {
            for (TaskModel m : completedTasks.getItems()) {
                // One completedAfterTask call is made per completed task. Example: for completed
                // tasks A and B, where completedAfterTask(A) is true and completedAfterTask(B) is
                // false, only B is returned.
                if (!this.taskBO.completedAfterTask(m.getUuid())) {
                    candidateTasks.add(m);
                }
            }
        }
        // Returned through the list wrapper, unlike the single-object results of the other
        // services in this package.
        return new ListWebDataservice(candidateTasks);
    }
}
