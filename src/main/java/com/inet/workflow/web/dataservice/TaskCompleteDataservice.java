/*
 * Returns the completed tasks reachable through the current user's actor mappings. The mappings
 * are looked up for the zone, the context and the principal, and their actor values are collected
 * into a list. A single completedByActor query then runs for that list. A user with no mappings
 * gets a USER_HAS_NO_RIGHT violation and an exception instead of an empty result.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.model.ActorMapModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets completed task of an user
 *
 */
@Named("cloudwflmycompletetask")
@XPortalPageRequest(uri = "cloud/workflow/mytask/complete", inherit = true, result = "json-xstream")
@XPortalDataService(roles = "$firm_user", description = "Workflow Task service")
public class TaskCompleteDataservice extends DataServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(TaskCompleteDataservice.class);

    @Inject
    private TaskBO taskBO;

    @Inject
    private ActorMapBO actorMapBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Zone and context are read from the parameters here and again for the task query, so both
        // lookups use the same values.
        SearchDTO<ActorMapModel> rights = this.actorMapBO.queryByUsername(XParamUtils.getString("zone", params), XParamUtils.getString("context", params), SecurityUtil.getPrincipal());
        if (rights != null && rights.getTotal() > 0) {
            // Example: mappings with actors "reviewer" and "approver" produce [reviewer,
            // approver], passed in one call. Duplicates are not removed, so two mappings with the
            // same actor add it twice.
            List<String> actors = new ArrayList<>();
            for (ActorMapModel m : rights.getItems()) {
                actors.add(m.getActor());
            }
            return new ObjectWebDataservice(this.taskBO.completedByActor(XParamUtils.getString("zone", params), XParamUtils.getString("context", params), actors));
        } else {
            // A null result and a total of zero both end up here, and the principal is logged with
            // the error.
            logger.error("No rights for this {} user", SecurityUtil.getPrincipal());
            action.getViolation().add(new ViolationDTO("USER_RIGHT", "USER_RIGHT", 1, "USER_HAS_NO_RIGHT"));
            throw new WebOSBOException("Bad request!");
        }
    }
}
