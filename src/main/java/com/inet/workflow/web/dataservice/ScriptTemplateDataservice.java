/*
 * Serves the script list by reading the "zone" parameter and passing it to the injected script
 * business object's zone query. Whatever that query returns is wrapped as one JSON object result.
 * No check is made here, so whatever XParamUtils.getString yields for an absent zone is passed on
 * unchanged.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ScriptTemplateBO;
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
 * Script service
 *
 */
@Named("cloudwflscriptlist")
@XPortalPageRequest(uri = "cloud/workflow/script/list", inherit = true, transaction = true, result = "json-xstream")
@XPortalDataService(roles = "$firm_user", description = "Workflow Script service")
public class ScriptTemplateDataservice extends DataServiceMarker {

    @Inject
    private ScriptTemplateBO scriptBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The result is wrapped as a single object rather than a list, so the JSON shape follows
        // whatever queryZone returns.
        return new ObjectWebDataservice(
                this.scriptBO.queryZone(XParamUtils.getString("zone", params)));
    }
}
