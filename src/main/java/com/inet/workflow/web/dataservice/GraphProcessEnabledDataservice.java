/*
 * Lists the processes the signed-in user may start in a zone and context. The actor records come
 * from ProcessActorBO for the current principal; each one with a service URI has it rewritten into
 * a full secured URL for the current site before the list is returned.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ProcessActorBO;
import com.inet.workflow.web.model.ProcessActorModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Process graph dataservice.
 */
@Named("cloudwfldefprocenabled")
@XPortalDataService(roles = "$firm_user", description = "Workflow Process service")
@XPortalPageRequest(uri = "cloud/workflow/defproc/enabled", inherit = true, result = "json-xstream")
public class GraphProcessEnabledDataservice extends DataServiceMarker {

	@Inject
	private ProcessActorBO processActorBO;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

		// Zone and context come from the request, while the user is always the current security
		// principal.
		SearchDTO<ProcessActorModel> actors = processActorBO.queryByUser(XParamUtils.getString("zone", params),
				XParamUtils.getString("context", params), SecurityUtil.getPrincipal());

		// A null or empty result skips the rewrite loop.
		if (actors != null && actors.getTotal() > 0) {
			for (ProcessActorModel actor : actors.getItems()) {
				if (StringUtils.hasLength(actor.getServiceUri())) {
					// The path is joined from context path, site prefix and the stored URI plus
					// the site's URI extension, e.g. ctx, site and wfl/start with extension .do
					// gives one path ending in wfl/start.do.
					String query = PageUtil.uriBuilder(new String[] { action.getCtxPath(), action.getSitePrefix(),
							actor.getServiceUri() + XUriManager.INSTANCE.cache().getExtension() });
					// The stored URI is replaced in place, so the returned items carry the secured
					// URL instead of the raw one.
					actor.setServiceUri(HttpRequestUtil.queryStringSecured(action.getHttpServletRequest(), query));
				}
			}
		}

		// A null query result becomes an empty SearchDTO, so the client always receives an object.
		return new ObjectWebDataservice(actors == null ? new SearchDTO() : actors);
	}

}
