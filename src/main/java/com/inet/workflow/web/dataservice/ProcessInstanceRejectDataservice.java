/*
 * Rejects a running process instance. It loads the instance by id, zone and context, then
 * initialises a WorkflowEngine for it. Next it marks every task of the instance rejected through
 * TaskBO and tells the engine the process completed. A missing id, an unknown instance or an
 * engine init failure each record a violation and throw before any task is touched.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowEngine;
import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.model.ProcessInstanceModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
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

@Named("cloudwflprocrejected")
@XPortalDataService(roles = { "$firm_user" }, description = "Process instance service")
@XPortalPageRequest(uri = "cloud/workflow/process/rejected", inherit = true, transaction = true, result = "json-xstream")
public class ProcessInstanceRejectDataservice extends DataServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(ProcessInstanceRejectDataservice.class);

	@Inject
	private ProcessInstanceBO processBO;
	
	@Inject
	private TaskBO taskBO;
	
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		String process = XParamUtils.getString("process", parameters);
		if (!StringUtils.hasLength(process)) {
			logger.error("The proccess instance ID is required.");
			action.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// Zone and context come from the request, but everything after this uses the zone, context
		// and uuid stored on the loaded model.
		ProcessInstanceModel model = processBO.load(process, XParamUtils.getString("zone", parameters), XParamUtils.getString("context", parameters));
		if (model == null) {
			logger.error("The proccess instance {} is not found.", process);
			action.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");			
		}
		
		WorkflowEngine engine = new WorkflowEngine();
		try {
			// The engine is built for the model's own uuid and author. The final argument is false
			// here, while the start service passes true. Any Throwable, including errors, is
			// turned into ENGINE_FAIL and a WebOSBOException.
			engine.init(action.getSiteID(), model.getZone(), model.getContext(), model.getUuid(), model.getAuthorCode(), model.getAuthorName(), false);
		} catch (Throwable t) {
			logger.error("Fail to start process {}. {}", model.getName(), t);
			action.getViolation().add(new ViolationDTO("ENGINE", "ENGINE", 1, "ENGINE_FAIL"));
			throw new WebOSBOException("Throwable", t);
		}
				
		logger.debug("rejected all tasks of process: {}", model.getUuid());
		// Tasks are rejected only after the engine initialised successfully.
		// processCompleted(true) is then called on that same engine instance, so init must precede
		// it.
		taskBO.rejectedAllTasks(model.getUuid(), model.getZone(), model.getContext());
		engine.processCompleted(true);
		
		return new ObjectWebDataservice(model);
	}
}
