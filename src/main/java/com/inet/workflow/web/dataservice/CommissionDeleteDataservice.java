/*
 * Deletes a commission by its commissionID parameter. The commission is loaded first, and when it
 * exists, its creator must equal the caller's principal; otherwise a COMMISSION_NOT_FOUND
 * violation is added and the request fails. Otherwise remove is called and a SUCCESS identity is
 * returned.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.CommissionBO;
import com.inet.workflow.web.model.Commission;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "cloudwflcommissiondelete")
@XPortalDataService(roles = { "$firm_user" }, description = "Commision service")
@XPortalPageRequest(uri = "cloud/workflow/commission/delete", inherit = true, result = "json-xstream")
public class CommissionDeleteDataservice extends DataServiceMarker {

	@Inject
	private CommissionBO commissionBO;

	@Override
	protected final WebDataService service(AbstractBaseAction action, Map<String, Object> parameters)
			throws WebOSBOException {
		// A missing parameter becomes the empty string, which is passed to load and remove as it
		// stands.
		String commissionID = XParamUtils.getString("commissionID", parameters, "");
		Commission commission = commissionBO.load(commissionID);
		// A creator mismatch is reported as COMMISSION_NOT_FOUND rather than as a permission
		// error.
		if (commission != null && !SecurityUtil.getPrincipal().equals(commission.getCreator())) {
			action.getViolation().add(new ViolationDTO("COMMISSION_ID", "COMMISSION_ID", 1, "COMMISSION_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		commissionBO.remove(commissionID);
		return new ObjectWebDataservice(new IdentityDTO("SUCCESS"));
	}
}
