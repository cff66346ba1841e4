/*
 * Creates or updates an actor map in one transactional request. It looks for an existing map by
 * "mapid" or else "uuid", and builds one from the request through action.getModel when none is
 * found. A "member" parameter replaces the member list. The map is then updated if it has a uuid
 * and added if not, and the model is returned.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.model.ActorMapModel;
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

@Named("cloudwflactormapcreate")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Actor Map service")
@XPortalPageRequest(uri = "cloud/workflow/actormap/create", inherit = true, transaction = true, result = "json-xstream")
public class ActorMapCreateDataservice extends DataServiceMarker {

    @Inject
    private ActorMapBO actorMapBO;

    public ActorMapCreateDataservice() {
    }

    @Override
    protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        ActorMapModel model = null;
        String mapId = XParamUtils.getString("mapid", params);
        if (!StringUtils.hasLength(mapId)) {
            // uuid is used only when mapid is absent or empty.
            mapId = XParamUtils.getString("uuid", params);
        }
        if (StringUtils.hasLength(mapId)) {
            model = actorMapBO.load(mapId);
        }
        // Also reached when an id was given but load found nothing, so the request model is used
        // in its place.
        if (model == null) {
            model = action.getModel(ActorMapModel.class);
        }
        // The key being present is enough to clear the members, so an empty member value leaves
        // the list empty.
        if (params.containsKey("member")) {
            model.getMembers().clear();
            String listValue = XParamUtils.getString("member", params);
            if (StringUtils.hasLength(listValue)) {
                // Splits on commas with no trimming and skips repeats, so "a,b,a" gives [a, b] and
                // "a, b" keeps " b" with its space.
                for (String item : listValue.split(",")) {
                    if (!model.getMembers().contains(item)) {
                        model.getMembers().add(item);
                    }
                }
            }
        }
        if (StringUtils.hasLength(model.getUuid())) {
            // update
            model.setName(XParamUtils.getString("name", params, model.getName()));
            actorMapBO.update(model.getUuid(), model);
        } else {
            // save
            final String code = actorMapBO.add(model);
            // The new code is set only when add returns a non-empty one, so the returned model may
            // have no uuid.
            if (StringUtils.hasLength(code)) {
                model.setUuid(code);
            }
        }

        return new ObjectWebDataservice(model);
    }
}
