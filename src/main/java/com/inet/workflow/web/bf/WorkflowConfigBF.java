/*
 * Singleton workflow configuration bean registered as WorkflowConfigBF, built on
 * CloudConfigAbstraction.
 */
package com.inet.workflow.web.bf;

import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Workflow config
 */
@Singleton
@Default
@Named("WorkflowConfigBF")
@ApplicationContext(context = "WorkflowConfigBF")
public class WorkflowConfigBF extends CloudConfigAbstraction {

    @Inject
    protected WorkflowConfigBF(@ContentContext(context = "CloudPairValue") final AbstractPairValueBO bo) {
        // Hands the injected CloudPairValue pair-value store, the name cloud-workflow-config and
        // the file name cloud-workflow.properties to the base class.
        super(bo, "cloud-workflow-config", "cloud-workflow.properties");
    }
}
