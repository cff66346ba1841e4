/*
 * Lists the process definitions of a zone, optionally filtered by version state. Unlike the other
 * endpoints here, its annotation names no roles. All querying is done by GraphProcessBO.queryZone.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.GraphProcessBO;
import com.inet.workflow.web.data.VersionState;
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

/**
 * Process graph dataservice.
 */
@Named("cloudwfldefproczone")
@XPortalDataService(description = "Workflow Process service")
@XPortalPageRequest(uri = "cloud/workflow/defproc/zone", inherit = true, result = "json-xstream")
public class GraphProcessZoneDataservice extends DataServiceMarker {

	@Inject
	private GraphProcessBO processBO;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String version = XParamUtils.getString("version", params);
		String zone = XParamUtils.getString("zone", params);

		// byName guards valueOf, so an empty or unknown version falls back to the unfiltered zone
		// query instead of failing.
		if (StringUtils.hasLength(version) && VersionState.byName(version) != null) {
			// version
			return new ObjectWebDataservice(processBO.queryZone(zone, VersionState.valueOf(version)));
		} else {
			return new ObjectWebDataservice(processBO.queryZone(zone));
		}
	}

}
