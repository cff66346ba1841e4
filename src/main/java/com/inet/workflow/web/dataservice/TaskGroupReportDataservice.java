/*
 * Builds task status reports keyed by actor. Without a "group" parameter, every actor mapping from
 * actorMapBO.query() is reported. Otherwise the comma-separated group value names the actors. Each
 * actor gets its own report call with a one-element list, using the service-filtered overload when
 * "service" is non-empty. Actors whose report is null are left out. The page request is restricted
 * to the firm admin role.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.data.TaskStatusReportDTO;
import com.inet.workflow.web.model.ActorMapModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Task report service
 *
 */
@Named("workflowreportgrptask")
@XPortalPageRequest(uri = "cloud/workflow/grptask/report", inherit = true, result = "json-xstream")
@XPortalDataService(roles = "$firm_admin", description = "Workflow Task Report service")
public class TaskGroupReportDataservice extends DataServiceMarker {

    @Inject
    private TaskBO taskBO;

    @Inject
    private ActorMapBO actorMapBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // A HashMap gives no fixed key order in the output, and a repeated actor key keeps only
        // its last report.
        Map<String, TaskStatusReportDTO> reports = new HashMap<>();
        String service = XParamUtils.getString("service", params);
        String group = XParamUtils.getString("group", params);
        if (!StringUtils.hasLength(group)) {
            // The no-argument query takes no zone, context or user, so in this branch the actors
            // come from every mapping it returns.
            SearchDTO<ActorMapModel> actorMap = this.actorMapBO.query();
            if (actorMap != null && actorMap.getTotal() > 0) {
                for (ActorMapModel am : actorMap.getItems()) {
                    // A one-element list is made per actor, so each report call covers exactly one
                    // actor.
                    List<String> actors = new ArrayList<>();
                    actors.add(am.getActor());
                    TaskStatusReportDTO report = null;
                    if (StringUtils.hasLength(service)) {
                        report = this.taskBO.report(XParamUtils.getString("zone", params), XParamUtils.getString("context", params), actors, service);
                    } else {
                        report = this.taskBO.report(XParamUtils.getString("zone", params), XParamUtils.getString("context", params), actors);
                    }
                    if (report != null) {
                        // If two mappings share an actor, the later report replaces the earlier
                        // one under that key.
                        reports.put(am.getActor(), report);
                    }
                }

            }
        } else {
            // Example: "sales,ops" gives [sales, ops]. split does not trim, so "sales, ops" gives
            // an actor " ops" with a leading space. "a,,b" gives an empty actor that is still
            // reported, while trailing empties are dropped, so "a," gives only [a].
            String[] groups = group.split(",");
            for (String actor : groups) {
                List<String> actors = new ArrayList<>();
                actors.add(actor);
                TaskStatusReportDTO report = null;

                // The same service choice as in the mapping branch, applied to each named actor.
                if (StringUtils.hasLength(service)) {
                    report = this.taskBO.report(XParamUtils.getString("zone", params), XParamUtils.getString("context", params), actors, service);
                } else {
                    report = this.taskBO.report(XParamUtils.getString("zone", params), XParamUtils.getString("context", params), actors);
                }
                if (report != null) {
                    reports.put(actor, report);
                }
            }
        }
        // No violation is raised in either branch; if no actor yields a report, the result is an
        // empty map.
        return new ObjectWebDataservice(reports);
    }

}
