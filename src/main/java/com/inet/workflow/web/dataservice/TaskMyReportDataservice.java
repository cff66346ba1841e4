package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.model.ActorMapModel;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP service for the report of the task for my actors.<br>
 *
 */
@Named("cloudwflmyreporttask")
@XPortalDataService(roles = "$firm_user", description = "Workflow Task Report service")
@XPortalPageRequest(uri = "cloud/workflow/mytask/report", inherit = true, result = "json-xstream")
public class TaskMyReportDataservice extends DataServiceMarker {
	/** Class logger */
	private final static Logger logger = LoggerFactory.getLogger(TaskMyReportDataservice.class);

	/** Task Bean Object */
	@Inject
	private TaskBO taskBO;

	/** Actor Bean Object */
	@Inject
	private ActorMapBO actorMapBO;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// actors
		SearchDTO<ActorMapModel> actorSearch = actorMapBO.queryByUsername(XParamUtils.getString("zone", params),
				XParamUtils.getString("context", params), SecurityUtil.getPrincipal());
		// A user with no actor mapping in the requested zone and context gets the generic error.
		// The log for this is written only at debug level.
		if (actorSearch == null || actorSearch.getTotal() < 1) {
			logger.debug("No rights for this {} user", SecurityUtil.getPrincipal());
			throw new WebOSBOException("Bad request!");
		}
		// The report covers the tasks of every actor the user holds, not just one actor.
		List<String> actors = new ArrayList<>();
		// Actors list
		for (ActorMapModel actor : actorSearch.getItems()) {
			actors.add(actor.getActor());
		}

		// Check if the user wants the report of a particular service
		String service = XParamUtils.getString("service", params);
		// The optional "service" parameter narrows the report to one service. When it is missing or
		// empty, the report spans all tasks of those actors.
		if (StringUtils.hasLength(service)) {
			return new ObjectWebDataservice(taskBO.report(XParamUtils.getString("zone", params),
					XParamUtils.getString("context", params), actors, service));
		}
		return new ObjectWebDataservice(taskBO.report(XParamUtils.getString("zone", params),
				XParamUtils.getString("context", params), actors));

	}
}
