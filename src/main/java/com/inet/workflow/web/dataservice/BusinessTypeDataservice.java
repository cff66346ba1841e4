/*
 * Serves business type metadata from the WorkflowBizNodeManager cache in two modes, chosen by the
 * type parameter. Without the parameter it returns the name of every cached business entry. With
 * it, the parameter is used as a cache key and the service returns the properties of the class
 * stored under that key, or an empty list for an unknown key.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.cache.WorkflowBizNodeManager;
import com.inet.workflow.web.data.BusinessDataDTO;
import com.inet.workflow.web.util.BusinessUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named(value = "cloudwflbusinesstype")
@XPortalDataService(description = "Workflow Graph service")
@XPortalPageRequest(uri = "cloud/workflow/business", inherit = true, result = "json-xstream")
@SuppressWarnings("serial")
public class BusinessTypeDataservice extends DataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters)
			throws WebOSBOException {

		String name = XParamUtils.getString("type", parameters);
		if (!StringUtils.hasLength(name)) {
			List<String> typeNames = new ArrayList<String>();
			// Each key is read back from the cache and the entry's name is collected, so this list
			// holds names rather than the keys that the second mode expects.
			for (String code : WorkflowBizNodeManager.INSTANCE.cache().getKeys()) {
				BusinessDataDTO data = WorkflowBizNodeManager.INSTANCE.cache().getItem(code);
				typeNames.add(data.getName());
			}
			return new ListWebDataservice(typeNames);
		}

		BusinessDataDTO data = WorkflowBizNodeManager.INSTANCE.cache().getItem(name);
		// An unknown type returns an empty list rather than an error, the same response as a class
		// with no properties.
		if (data == null) {
			return new ListWebDataservice(new ArrayList<>());
		}
		return new ListWebDataservice(BusinessUtil.getProperties(data.getClazz()));
	}
}
