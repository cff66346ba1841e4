/*
 * Sends one email through the "EmailMessageProvider" channel of the process site each time the
 * variable-update hook fires, whether or not the node is backtracked. Subject, body, sender and
 * receivers come from the node's local properties. Before sending, the body is filled with the
 * String-valued process variables through the template builder.
 */
package com.inet.workflow.web.simple;

import com.inet.workflow.web.model.TaskModel;
import com.inet.workflow.web.node.AbstractBusiness;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.notify.MessageFactory;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.util.TemplateUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>EmailBusiness</code> sends an email built from the node properties before variables are updated <br>
 *
 */
@Named("WorkflowEmailBusiness")
public class EmailBusiness extends AbstractBusiness {

    private static final Logger logger = LoggerFactory.getLogger(EmailBusiness.class);

    @Inject
    private SiteBO siteBO;

    @Inject
    private MessageFactory msgFactory;

    @Override
    public void beforeVariableUpdate(TaskModel task, boolean backtrack) {
        logger.debug("beforeVariableUpdate email business...");
        //body with replace variable
        Map<String, Object> params = new HashMap<String, Object>();
        // The rendered body goes into the parameter map under "body.message"; non-String variables
        // are left out, so their placeholders get no value from this map.
        params.put("body.message", emailTemplate(getProperty("body"), ctx.getVariables()));
        AckMessageImpl emailMsg = new AckMessageImpl(null, getProperty("subject"), "", "",
                params, 0L);
        // fall back to the process author as sender
        String sender = getProperty("sender");
        if(!StringUtils.hasLength(sender)){
            sender=ctx.getProcessVariable().getAuthor();
        }
        logger.debug("Sender {} in this email",sender);
        emailMsg.setSender(sender);
        String receivers = getProperty("receivers");
        logger.debug("Receivers {} in this email",receivers);
        if (StringUtils.hasLength(receivers)) {
            // Split on commas without trimming, so "ann,bob" adds two aliases while "ann, bob"
            // keeps a leading space on the second; an empty or null property adds none.
            for (String receiver : receivers.split(",")) {
                emailMsg.getAlias().add(receiver);
            }
        }
        msgFactory.send(ctx.getProcessVariable().getSite(), "EmailMessageProvider", "", emailMsg);
    }

    protected String emailTemplate(String body, Map<String, Object> nodeVars) {
        Map<String, Object> replaceMap = new HashMap<String, Object>();
        for (String key : nodeVars.keySet()) {
            if (enabled(nodeVars, key)) {
                replaceMap.put(key, XParamUtils.getString(key, nodeVars));
            }
        }
        return  TemplateUtil.contentBuilder(body, replaceMap);
    }

    private boolean enabled(Map<String, Object> vars, String key) {
        // Null values and non-String values, such as an Integer 5, are kept out of the template
        // map.
        if (vars.get(key) == null || !(vars.get(key) instanceof String)) {
            return false;
        }
        return true;
    }

}
