/*
 * Moves a task back in its workflow on behalf of the signed-in user. The "task" parameter is
 * required. The action, the task ID and the current principal go to the task utility business
 * object's taskBacktrack, and its result is returned as one JSON object. The page request is
 * marked transactional, unlike the read-only listing of backtrack candidates.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.TaskUtilBO;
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

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * My task backtrack service
 *
 */
@Named("cloudwfltaskbacktrack")
@XPortalPageRequest(uri = "cloud/workflow/mytask/backtrack", inherit = true, transaction = true, result = "json-xstream")
@XPortalDataService(roles = "$firm_user", description = "Workflow Task service")
public class TaskBacktrackDataservice extends DataServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(TaskBacktrackDataservice.class);

    @Inject
    private TaskUtilBO taskUtilBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        String taskId = XParamUtils.getString("task", params);
        // An absent or empty task ID adds a TASK_ID_MISSED violation and throws, so taskBacktrack
        // is never called.
        if (!StringUtils.hasLength(taskId)) {
            logger.error("The task ID is required");
            action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // The action itself is passed along, giving taskBacktrack the same object that carries the
        // violation list used above; the user comes from the security context, not from the
        // request parameters.
        return new ObjectWebDataservice(
                this.taskUtilBO.taskBacktrack(action, taskId, SecurityUtil.getPrincipal()));
    }
}
