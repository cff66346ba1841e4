/*
 * Base class for services that load one process instance, let a subclass change it, save it, and
 * build the response. The final service method fixes this order: require the process id, load by
 * id, zone and context, then run beforeVariableUpdate and processUpdateWithoutSave. It then saves
 * through processBO.update and finally returns afterVariableUpdate. Subclasses read and write
 * variables through getVariable and addVariable on the loaded model.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.workflow.web.data.VariableProxy;
import com.inet.workflow.web.model.ProcessInstanceModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ProcessVariableAbstraction extends DataServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(ProcessVariableAbstraction.class);

	@Inject
	protected ProcessInstanceBO processBO;
	
	/**
	 * Returns null when the variables map is empty or null, when the name is absent, when the
	 * stored entry is null, or when the entry is marked as a proxy. Only non-proxy entries yield
	 * their value.
	 */
	protected final Object getVariable(ProcessInstanceModel model, String name) 
	{
		if ((!CollectionUtils.isEmpty(model.getVariables())) && (model.getVariables().containsKey(name))) {
			VariableProxy variable = model.getVariables().get(name);
			if (variable != null && !variable.isProxy()) return variable.getValue();
		}
		return null;
	}
	
	/**
	 * The variables map must be non-null here. An existing entry under the same name is replaced
	 * by a new VariableProxy wrapping the value.
	 */
	protected final void addVariable(ProcessInstanceModel model, String name, Object value) 
	{
		model.getVariables().put(name, new VariableProxy(value));
	}
	
	/**
	 * Optional hook that runs after the instance is loaded and before any save. Throwing here
	 * stops the request before processBO.update is called.
	 */
	protected void beforeVariableUpdate(ProcessInstanceModel model, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {}
	
	/**
	 * Builds the response after the model has been saved, so it sees the model as passed to
	 * update.
	 */
	protected abstract WebDataService afterVariableUpdate(ProcessInstanceModel model, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException;
		
	/**
	 * Optional hook for changes that should be included in the single save that follows. It runs
	 * after beforeVariableUpdate.
	 */
	protected void processUpdateWithoutSave(ProcessInstanceModel model, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {}
			
	@Override
	protected final WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		String process = XParamUtils.getString("process", parameters);
		if (!StringUtils.hasLength(process)) {
			logger.error("The proccess instance ID is required.");
			action.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
				
		ProcessInstanceModel model = processBO.load(process, XParamUtils.getString("zone", parameters), XParamUtils.getString("context", parameters));
		if (model == null) {
			logger.error("The proccess instance {} is not found.", process);
			action.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_ID_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
							
		// Both hooks run before the save, so their changes to the model are persisted together by
		// the one update call.
		beforeVariableUpdate(model, action, parameters);
		
		processUpdateWithoutSave(model, action, parameters);
		
		//save the updated process instance
		processBO.update(model.getUuid(), model);
				
		// A failure in this hook comes after processBO.update has already been called.
		return afterVariableUpdate(model, action, parameters);
	}
}
