/*
 * Tells how a task's attached document can be shown, as CONVERTING, CONVERTED, IMAGE or ORIGINAL,
 * after the same task and actor checks as the download service. The proxy variable whose own name
 * equals the attachment parameter, ignoring case, supplies the document id, loaded through the
 * binary BO from getDocXBO. For a document that convertAllowed accepts, documentConverted chooses
 * between converting and converted; otherwise imageFormat can give IMAGE. Every other outcome is
 * ORIGINAL, and a missing document records a DOC_NOT_FOUND violation before failing.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.bo.BigDataBO;
import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.data.VariableProxy;
import com.inet.workflow.web.model.BigDataModel;
import com.inet.workflow.web.model.ProcessInstanceModel;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.document.bo.AbstractionConvertBO;
import com.inet.xportal.document.dataservice.AbstractionConvertDataservice;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP service for my task.<br>
 *
 */
@Named("cloudwfltaskdocverify")
@XPortalDataService(roles = "$firm_user", description = "Workflow Task service")
@XPortalPageRequest(uri = "cloud/workflow/mytask/docverify", inherit = true, result = "json-xstream")
public class TaskInstanceViewDataservice extends AbstractionConvertDataservice<BigDataModel> {
	/** Class logger */
	private final static Logger logger = LoggerFactory.getLogger(TaskInstanceViewDataservice.class);

	/** Actor Bean Object */
	@Inject
	private ActorMapBO actorMapBO;

	/** Process Instance Bean Object */
	@Inject
	private ProcessInstanceBO instanceBO;

	/** Binary Bean Object */
	@Inject
	private BigDataBO binaryBO;

	/** Task Bean Object */
	@Inject
	private TaskBO taskBO;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected AbstractionConvertBO<BigDataModel> getDocXBO() {
		// Both the explicit load below and the inherited conversion helpers use this store.
		return binaryBO;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String taskUUID = XParamUtils.getString("task", params);
		if (!StringUtils.hasLength(taskUUID)) {
			logger.error("TaskID is required");
			throw new WebOSBOException("Bad request!");
		}
		String variable = XParamUtils.getString("attachment", params);
		if (!StringUtils.hasLength(variable)) {
			logger.error("Attachment variable is required");
			throw new WebOSBOException("Bad request!");
		}
		// Task instance
		TaskModel taskInstance = taskBO.load(taskUUID);
		if (taskInstance == null) {
			logger.error("TaskID {} is not found", taskUUID);
			throw new WebOSBOException("Bad request!");
		}
		// Compare logged user with actor
		if (!actorMapBO.existedUsername(taskInstance.getZone(), taskInstance.getContext(),
				SecurityUtil.getPrincipal(), null)) {
			logger.error("No task {} for this {} user", taskUUID, SecurityUtil.getPrincipal());
			throw new WebOSBOException("Bad request!");
		}
		// Process instance
		ProcessInstanceModel processInstance = instanceBO.load(taskInstance.getProcessUUID());
		// A missing process instance is tolerated here and leads to the error at the end.
		if (processInstance != null && !CollectionUtils.isEmpty(processInstance.getVariables())) {
			for (String name : processInstance.getVariables().keySet()) {
				// Search inside the process
				VariableProxy proxy = processInstance.getVariables().get(name);
				// The match is on the proxy's own name, not the map key, and non-proxy variables
				// are skipped; the first matching proxy decides, since every branch inside returns
				// or throws.
				if (proxy.isProxy() && variable.equalsIgnoreCase(proxy.getName())) {
					String refUUID = (String) proxy.getValue();
					// Load the referenced document
					BigDataModel doc = getDocXBO().load(refUUID);
					if (doc == null) {
						logger.error("Document {} is not found", refUUID);
						// The violation is added to the action before throwing, so the action
						// holds a DOC_NOT_FOUND entry for DOC_ID alongside the failure.
						action.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID", 1, "DOC_NOT_FOUND"));
						throw new WebOSBOException("Bad request!");
					}
					if (convertAllowed(action, doc)) {
						// A result of 0 maps to CONVERTING and 1 to CONVERTED; any other value
						// falls through to ORIGINAL.
						int convert = documentConverted(action, doc);
						if (convert == 0) {
							return new ObjectWebDataservice("CONVERTING");
						}
						if (convert == 1) {
							return new ObjectWebDataservice("CONVERTED");
						}
					} else {
						// The image check runs only when conversion is not allowed, so a
						// convertible document never reports IMAGE.
						if (imageFormat(action, doc)) {
							return new ObjectWebDataservice("IMAGE");
						}
					}
					return new ObjectWebDataservice("ORIGINAL");
				}
			}
		}
		// Reached when the process instance is missing or no proxy variable has the requested
		// name. The log shows that name, not a document id.
		logger.error("Document {} is not found", variable);
		throw new WebOSBOException("Bad request!");
	}

}
