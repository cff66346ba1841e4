/*
 * Executes a task for the signed-in user like the plain execution service, but under its own URI,
 * with FileUploadAction declared as the page action. After the task ID check, variables are
 * gathered into one map in two passes, first from the request parameters and then from the upload
 * action. The ID, the direction, the note, the principal, the alias and the variables go to
 * taskExecute, and its result is returned as one object.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.TaskUtilBO;
import com.inet.workflow.web.data.VariableProxy;
import com.inet.workflow.web.util.BusinessUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * User task execution service with file upload to process task
 *
 */
@Named("cloudwfltaskexecutionex")
@XPortalPageRequest(uri = "cloud/workflow/mytask/exbigdata", inherit = true, transaction = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
@XPortalDataService(roles = "$firm_user", description = "Workflow Task service")
public class TaskExecutionExDataservice extends DataServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(TaskExecutionExDataservice.class);

    @Inject
    private TaskUtilBO taskUtilBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        String taskId = XParamUtils.getString("task", params);
        // The ID check comes before both builder passes, so a missing ID is rejected before any
        // upload-derived variable is built.
        if (!StringUtils.hasLength(taskId)) {
            logger.error("The task ID is required");
            action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // One shared map collects the variables from both sources, so taskExecute receives them
        // together.
        Map<String, VariableProxy> variables = new HashMap<>();

        // Parameter-derived variables are added first; the upload pass below writes into the same
        // map afterwards.
        BusinessUtil.variableBuilder(variables, params);
        // The cast holds because the page request declares FileUploadAction as its action, so
        // action has that type at runtime. Any other action class makes this line throw
        // ClassCastException.
        BusinessUtil.variableBuilder(variables, (FileUploadAction) action);

        // The call is the same as in the plain execution service; only the contents of the
        // variables map differ.
        return new ObjectWebDataservice(this.taskUtilBO.taskExecute(action, taskId, XParamUtils.getString("direction", params), XParamUtils.getString("note", params), SecurityUtil.getPrincipal(), SecurityUtil.getAlias(), variables));
    }

}
