/*
 * Merges request parameters whose names start with an underscore into the attributes of one stored
 * task node, then saves that node. The task id is checked first and the node is loaded through
 * TaskNodeBO. The attributes are handed to updateAttribute together with the "context" parameter,
 * and the whole model is then written back with update. The response wraps the loaded model.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.bo.GraphProcessBO;
import com.inet.workflow.web.bo.TaskNodeBO;
import com.inet.workflow.web.model.TaskNodeModel;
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

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("cloudwflactorparamater")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Task Actor service")
@XPortalPageRequest(uri = "cloud/workflow/actor/parameter", inherit = true, transaction = true, result = "json-xstream")
public class TaskNodeParamaterDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory.getLogger(TaskNodeParamaterDataservice.class);

	@Inject
	private TaskNodeBO taskNodeBO;
	
	@Inject
	private GraphProcessBO graphBO;
	
	@SuppressWarnings("unchecked")
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
		String task = XParamUtils.getString("task", params);
		
		// hasLength is false for both null and "", so a missing or empty task is rejected with a
		// generic message, and only the debug log says why.
		if (!StringUtils.hasLength(task)) {
			logger.debug("The task is required.");
			throw new WebOSBOException("Bad request!");
		}

		TaskNodeModel model = taskNodeBO.load(task);
		// When no node matches the task id, nothing is written and the response wraps null rather
		// than raising an error.
		if (model != null) {
			// parameters prefixed with "_" become node attributes, without the prefix
			JSONObject attributes = new JSONObject();
			for (String key : params.keySet()) {
				Object value = params.get(key);
				// For example, params {task: "t1", _label: "Review", _note: null} yield {label:
				// "Review"}. The null value is skipped, and keys without the prefix, such as task
				// and context, never become attributes.
				if (key.startsWith("_")&&value!=null)
					attributes.element(key.substring(1), value);
			}
			taskNodeBO.updateAttribute(model, XParamUtils.getString("context", params), attributes);
			// update runs after updateAttribute, so any change that call made to the model is
			// saved too. The node is stored under the model's own uuid.
			taskNodeBO.update(model.getUuid(), model);
		}
		
		return new ObjectWebDataservice(model);
	}

}
