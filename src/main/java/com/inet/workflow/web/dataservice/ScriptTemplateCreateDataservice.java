/*
 * Creates a workflow script template from the action's bound model for admin users. It requires a
 * non-empty name and condition, stores the template through ScriptTemplateBO, and returns the
 * template with the uuid produced by add.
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

@Named("cloudwflscriptcreate")
@XPortalDataService(roles = { WorkflowRoleDefined.ROLE_WFL_ADMIN }, description = "Workflow Script service")
@XPortalPageRequest(uri = "cloud/workflow/script/create", inherit = true, transaction = true, result = "json-xstream")
public class ScriptTemplateCreateDataservice extends DataServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(ScriptTemplateCreateDataservice.class);

	@Inject
	private ScriptTemplateBO scriptBO;
		
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		// The template is taken from the action's model binding, not from the parameters map,
		// which is otherwise unused here.
		ScriptTemplate template = action.getModel(ScriptTemplate.class);
		
		// The name is checked before the condition, so a request missing both reports only
		// SCRIPT_NAME_MISSED.
		if (!StringUtils.hasLength(template.getName())) {
			logger.error("The script name is required");
			action.getViolation().add(new ViolationDTO("SCRIPT_NAME", "SCRIPT_NAME", 1, "SCRIPT_NAME_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		if (!StringUtils.hasLength(template.getCondition())) {
			logger.error("The script condition is required");
			action.getViolation().add(new ViolationDTO("SCRIPT_CONDITION", "SCRIPT_CONDITION", 1, "SCRIPT_CONDITION_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
				
		//insert the script template
		template.setUuid(scriptBO.add(template));
				
		// The response is the same template object, now carrying the uuid returned by add.
		return new ObjectWebDataservice(template);		
	}
}
