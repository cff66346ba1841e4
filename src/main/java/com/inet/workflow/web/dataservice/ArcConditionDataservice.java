/*
 * Answers "cloud/workflow/arccond/list" for the workflow admin role by passing the task parameter
 * to ArcConditionBO.queryByTask. Without a task it does not throw; it returns an IdentityDTO
 * holding "TASK-MISSED" instead.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.bo.ArcConditionBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * List the arc conditions of a task.
 *
 */
@Named("cloudwflarccondlist")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Arc Condition service")
@XPortalPageRequest(uri = "cloud/workflow/arccond/list", inherit = true, result = "json-xstream")
public class ArcConditionDataservice extends DataServiceMarker {

    @Inject
    private ArcConditionBO arcBO;

    public ArcConditionDataservice() {
    }

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
        String task = XParamUtils.getString("task", map);
        // An empty string counts as missing, just like an absent parameter.
        if (StringUtils.hasLength(task)) {
            return new ObjectWebDataservice(arcBO.queryByTask(task));
        } else {
            // The marker comes back as a normal result, so callers must check its content and
            // cannot rely on an error.
            return new ObjectWebDataservice(new IdentityDTO("TASK-MISSED"));
        }
    }
}
