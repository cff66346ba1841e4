/*
 * Creates a commission for the calling user from the request model. The comma-separated persons
 * parameter becomes the authorized-person list and the principal becomes the creator. The UUID
 * returned by CommissionBO.add is stored on the same model, which is returned as the response.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.CommissionBO;
import com.inet.workflow.web.model.Commission;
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

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("cloudwflcommissioncreate")
@XPortalDataService(roles = { "$firm_user" }, description = "Commision service")
@XPortalPageRequest(uri = "cloud/workflow/commission/create", inherit = true, result = "json-xstream")
public class CommissionCreateDataservice extends DataServiceMarker {

	protected final static Logger logger = LoggerFactory.getLogger(CommissionCreateDataservice.class);

	@Inject
	private CommissionBO commissionBO;

	@Override
	protected final WebDataService service(AbstractBaseAction action, Map<String, Object> parameters)
			throws WebOSBOException {
		try {
			// The default is the empty string, which split turns into a single empty entry; "a,b"
			// gives [a, b], while "a,b," gives [a, b] because split drops trailing empty strings.
			String authorizedPersons = XParamUtils.getString("persons", parameters, "");
			Commission commission = action.getModel(Commission.class);
			commission.setAuthorizedPerson(CollectionUtils.asList(authorizedPersons.split(",")));
			// This overrides any creator sent in the model; the delete service compares the
			// principal against this value.
			commission.setCreator(SecurityUtil.getPrincipal());
			commission.setUuid(commissionBO.add(commission));
			return new ObjectWebDataservice(commission);
		} catch (Throwable throwable) {
			logger.error("commission for user fail! {}", throwable);
			throw new WebOSBOException("Bad request!");
		}
	}
}
