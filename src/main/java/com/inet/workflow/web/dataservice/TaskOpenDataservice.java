/*
 * Looks up open tasks for the signed-in user. It passes the zone, context, graph and overdue
 * parameters, together with the current principal, to TaskUtilBO and returns the resulting search
 * object.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.TaskUtilBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("cloudwflmyopentask")
@XPortalDataService(roles = "$firm_user", description = "Workflow Task service")
@XPortalPageRequest(uri = "cloud/workflow/mytask/open", inherit = true, result = "json-xstream")
public class TaskOpenDataservice extends DataServiceMarker {

	@Inject
	private TaskUtilBO utilBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
		// The overdue flag defaults to false. Zone, context and graph are passed exactly as read,
		// so any of them may be null.
		SearchDTO result = utilBO.openTaskAvailable(XParamUtils.getString("zone", params), XParamUtils.getString("context", params),
				XParamUtils.getString("graph", params), SecurityUtil.getPrincipal(),XParamUtils.getBoolean("overdue", params, false));
		
		// A null result is replaced with an empty SearchDTO, so the client always receives a
		// search object and never null.
		return new ObjectWebDataservice(result!=null ? result : new SearchDTO());
	}

}
