/*
 * Looks up a process by the 'zone' and 'name' request parameters and returns it for the JSON
 * response.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.bo.GraphProcessBO;
import com.inet.workflow.web.model.GraphProcessModel;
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

/**
 * <code>GraphProcessCheckExistsDataservice</code> class checks the exists process by process name
 */
@Named(value = "cloudwfldefproccheckexists")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Process service")
@XPortalPageRequest(uri = "cloud/workflow/defproc/checkexists", inherit = true, result = "json-xstream")
public class GraphProcessCheckExistsDataservice extends DataServiceMarker {

    @Inject
    private GraphProcessBO processBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> requests) throws WebOSBOException {
        String zone = XParamUtils.getString("zone", requests);
        String name = XParamUtils.getString("name", requests);
        // Production is checked first, so when both exist the production version wins; when
        // neither exists a newly constructed, unsaved GraphProcessModel is returned instead of
        // null, so the response always carries an object and the caller must detect absence from
        // its unset fields.
        GraphProcessModel found = processBO.productionByName(zone, name);
        if (found == null) {
            found = processBO.designByName(zone, name);
            if (found == null) {
                found = new GraphProcessModel();
            }
        }
        return new ObjectWebDataservice(found);
    }
}
