/*
 * Deletes one script template by ID. The "script" parameter is checked for presence, handed to the
 * script business object's remove, and echoed back as an identity result. A missing or empty ID
 * records a violation on the action and aborts with an exception before anything is removed.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.bo.ScriptTemplateBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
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
 * Script template delete service
 *
 */
@Named("cloudwflscriptdelete")
@XPortalPageRequest(uri = "cloud/workflow/script/delete", inherit = true, transaction = true, result = "json-xstream")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Script service")
public class ScriptTemplateDeleteDataservice extends DataServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(ScriptTemplateDeleteDataservice.class);

    @Inject
    private ScriptTemplateBO scriptBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String scriptId = XParamUtils.getString("script", params);
        // hasLength is false for both null and "", so an absent parameter and an empty one are
        // rejected alike.
        if (!StringUtils.hasLength(scriptId)) {
            logger.error("The script ID is required");
            // The violation is added before throwing so it is already on the action when the
            // exception propagates, letting the response carry the SCRIPT_ID_MISSED code.
            action.getViolation().add(new ViolationDTO("SCRIPT_ID", "SCRIPT_ID", 1, "SCRIPT_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        this.scriptBO.remove(scriptId);
        // Only the requested ID is returned, not the removed template, and this line is reached
        // only if remove did not throw.
        return new ObjectWebDataservice(new IdentityDTO(scriptId));
    }

}
