/*
 * Returns, wrapped for the JSON response, the production processes the business object finds for
 * the requested zone and service.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.ProcessConstant;
import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.bo.GraphProcessBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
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
 * <code>GraphProcessApplyDataservice</code> class queries the production processes applied to a service
 */
@Named(value = "cloudwfldefprocapply")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Process service")
@XPortalPageRequest(uri = "cloud/workflow/defproc/apply", inherit = true, result = "json-xstream")
public class GraphProcessApplyDataservice extends DataServiceMarker {

    @Inject
    private GraphProcessBO processBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> requests) throws WebOSBOException {
        // A missing or empty 'apply' falls back to WORKFLOW_DEFAULT_ZONE, so a request without it
        // queries under that default key; 'zone' is passed on as given, even when absent.
        String applyToService = XParamUtils.getString("apply", requests);
        if (!StringUtils.hasLength(applyToService)) {
            applyToService = ProcessConstant.WORKFLOW_DEFAULT_ZONE;
        }
        return new ObjectWebDataservice(processBO.queryProduction(XParamUtils.getString("zone", requests), applyToService));
    }
}
