/*
 * Builds a task report through TaskBO for the requested zone and context. Whether a "service"
 * parameter is present decides which of the two report overloads is called, and the report is
 * returned as the response object.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.TaskBO;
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

import org.apache.shiro.util.StringUtils;

@Named("cloudwflreporttask")
@XPortalDataService(roles = "$firm_admin", description = "Workflow Task Report service")
@XPortalPageRequest(uri = "cloud/workflow/task/report", inherit = true, result = "json-xstream")
public class TaskReportDataservice extends DataServiceMarker {
	@Inject
	private TaskBO taskBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
		
		String service = XParamUtils.getString("service", params);
		
		// hasLength treats an empty string like a missing one. With service="" the two-argument
		// report runs, while service="hr" adds the service as a third filter.
		if(StringUtils.hasLength(service))
			return new ObjectWebDataservice(
				taskBO.report(XParamUtils.getString("zone", params), XParamUtils.getString("context", params),service));
		else
			return new ObjectWebDataservice(
					taskBO.report(XParamUtils.getString("zone", params), XParamUtils.getString("context", params)));
	}

}
