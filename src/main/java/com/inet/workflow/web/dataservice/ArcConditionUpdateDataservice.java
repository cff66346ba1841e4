/*
 * Updates one arc condition. It checks the arc id and that a condition or script template is
 * given, then loads the arc for the context. Any condition is syntax-checked by compiling it with
 * MVEL, and then template, condition and priority go to ArcConditionBO.update. Missing input or an
 * unknown arc adds a violation and throws WebOSBOException. A condition that fails to compile adds
 * a violation and returns an IdentityDTO holding "FAIL".
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.WorkflowRoleDefined;
import com.inet.workflow.web.bo.ArcConditionBO;
import com.inet.workflow.web.model.ArcConditionModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.mvel2.MVEL;
import org.mvel2.optimizers.OptimizerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Update the arc condition; the MVEL condition is compiled to check its syntax.
 *
 */
@Named("cloudwflarccondupdate")
@XPortalDataService(roles = WorkflowRoleDefined.ROLE_WFL_ADMIN, description = "Workflow Arc Condition service")
@XPortalPageRequest(uri = "cloud/workflow/arccond/update", inherit = true, result = "json-xstream")
public class ArcConditionUpdateDataservice extends DataServiceMarker {

    private static final Logger logger = LoggerFactory.getLogger(ArcConditionUpdateDataservice.class);

    @Inject
    private ArcConditionBO arcBO;

    public ArcConditionUpdateDataservice() {
    }

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
        String arcID = XParamUtils.getString("arc", map);
        // Each failed check records a violation on the action before throwing, so the caller gets
        // the reason as well as the exception.
        if (!StringUtils.hasLength(arcID)) {
            logger.error("The arc ID is required.");
            action.getViolation().add(new ViolationDTO("ARC_ID", "ARC_ID", 1, "ARC_IS_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        String condition = XParamUtils.getString("condition", map);
        String template = XParamUtils.getString("scriptTemplateID", map);
        // Either one is enough, so a template with no condition passes, and no compile check runs
        // in that case.
        if (!StringUtils.hasLength(condition)
                && !StringUtils.hasLength(template)) {
            logger.error("The condition is required.");
            action.getViolation().add(new ViolationDTO("ARC_CONDITION", "ARC_CONDITION", 1, "ARC_CONDITION_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // The context parameter is read here and again for update, and both reads give the same
        // value.
        ArcConditionModel model = arcBO.loadByID(arcID, XParamUtils.getString("context", map));
        if (model == null) {
            // model not found
            logger.error("The arc ID {} is not found.", arcID);
            action.getViolation().add(new ViolationDTO("ARC_ID", "ARC_ID", 1, "ARC_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // Defaults to 0 when the parameter is absent.
        int priority = XParamUtils.getInteger("priority", map, 0);
        model.setPriority(priority);
        if (StringUtils.hasLength(condition)) {
            try {
                // validate the mvel code
                OptimizerFactory.setDefaultOptimizer("ASM");
                OptimizerFactory.setDefaultOptimizer("reflective");
                // compileExpression only compiles the expression; the compiled result is discarded
                // and nothing is run.
                MVEL.compileExpression(condition);
            } catch (Exception compileEx) {
                // bad code
                logger.error("The condtion {} is not wel-form.", condition, compileEx);
                action.getViolation().add(new ViolationDTO("ARC_CONDITION", "ARC_CONDITION", 1, "ARC_CONDITION_BAD"));
                // Returning here means update is not called. The priority was already set on the
                // loaded model object, but it is not stored.
                return new ObjectWebDataservice(new IdentityDTO("FAIL"));
            }
        }
        // These set the loaded model, while update receives the same values as separate arguments,
        // and update's return value becomes the response.
        model.setCondition(condition);
        model.setScriptTemplateID(template);

        return new ObjectWebDataservice(arcBO.update(arcID, XParamUtils.getString("context", map),
                template, condition, priority));
    }
}
