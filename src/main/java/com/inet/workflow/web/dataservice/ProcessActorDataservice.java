/*
 * Lists every process actor for a zone and context, with no filter on the current user. Each actor
 * that has a service URI gets it rewritten into a full secured URL for the current site before the
 * list is returned.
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
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * List relation.
 */
@Named("cloudwflprocessactorlist")
@XPortalDataService(roles = "$firm_user", description = "Workflow Graph service")
@XPortalPageRequest(uri = "cloud/workflow/process/list", inherit = true, result = "json-xstream")
public class ProcessActorDataservice extends DataServiceMarker {

	@Inject
	private ProcessActorBO processActorBO;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// Unlike the enabled-process endpoint, this queries by context only, so users see actors
		// beyond their own.
		SearchDTO<ProcessActorModel> actors = processActorBO.queryByContext(XParamUtils.getString("zone", params),
				XParamUtils.getString("context", params));

		// A null or empty result skips the rewrite loop.
		if (actors != null && actors.getTotal() > 0) {
			for (ProcessActorModel actor : actors.getItems()) {
				if (StringUtils.hasLength(actor.getServiceUri())) {
					// The path joins context path, site prefix, and the stored URI plus the
					// configured extension.
					String serviceUrl = PageUtil.uriBuilder(new String[] { action.getCtxPath(), action.getSitePrefix(),
							actor.getServiceUri() + XUriManager.INSTANCE.cache().getExtension() });
					// The rewrite overwrites the actor's stored URI in the returned object.
					actor.setServiceUri(HttpRequestUtil.queryStringSecured(action.getHttpServletRequest(), serviceUrl));
				}
			}
		}

		// A null result is turned into an empty SearchDTO so the response always holds a search
		// object.
		return new ObjectWebDataservice(actors == null ? new SearchDTO() : actors);
	}

}
