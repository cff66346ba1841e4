/*
 * Updates a script template from the request model bound onto the action. The uuid, name and
 * condition must each be non-empty, and they are checked in that order. The first one that fails
 * records its own violation code and throws, so at most one violation is added per request. When
 * all three pass, the template is written through the script business object under its uuid, and
 * the same model is returned.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.bo.ScriptTemplateBO;
import com.inet.workflow.web.model.ScriptTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Script template update service
 *
 */
@Named("cloudwflscriptupdate")
@XPortalPageRequest(uri = "cloud/workflow/script/update", inherit = true, transaction = true, result = "json-xstream")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Script service")
public class ScriptTemplateUpdateDataservice extends DataServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(ScriptTemplateUpdateDataservice.class);

    @Inject
    private ScriptTemplateBO scriptBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        ScriptTemplate model = action.getModel(ScriptTemplate.class);

        if (!StringUtils.hasLength(model.getUuid())) {
            logger.error("The script ID is required");
            action.getViolation().add(new ViolationDTO("SCRIPT_ID", "SCRIPT_ID", 1, "SCRIPT_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // Runs only after the uuid passed, so a request missing both uuid and name reports only
        // SCRIPT_ID_MISSED.
        if (!StringUtils.hasLength(model.getName())) {
            logger.error("The script name is required");
            action.getViolation().add(new ViolationDTO("SCRIPT_NAME", "SCRIPT_NAME", 1, "SCRIPT_NAME_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // Example: a request with a uuid and a name but an empty condition passes the first two
        // checks and stops here with SCRIPT_CONDITION_MISSED, before update is called.
        if (!StringUtils.hasLength(model.getCondition())) {
            logger.error("The script condition is required");
            action.getViolation().add(new ViolationDTO("SCRIPT_CONDITION", "SCRIPT_CONDITION", 1, "SCRIPT_CONDITION_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // The uuid is used both as the key argument to update and as a field of the model passed
        // with it.
        this.scriptBO.update(model.getUuid(), model);
        // The response echoes the submitted model as bound from the request, not a value read back
        // after the update.
        return new ObjectWebDataservice(model);
    }
}
