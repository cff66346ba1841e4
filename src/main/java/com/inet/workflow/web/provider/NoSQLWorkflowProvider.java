/*
 * Registers the workflow's NoSQL configuration provider under the "icloud-workflow" big-data
 * context. It is built from the cloud configuration injected under "WorkflowConfigBF". Whether
 * clients share storage follows the global loader setting, and context support is switched off.
 */
package com.inet.workflow.web.provider;

import com.inet.xportal.nosql.web.provider.CloudConfigAbstraction;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProviderAbstraction;
import com.inet.xportal.web.annotation.XPortalBigData;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.deployer.ConfigureLoader;

import javax.inject.Inject;

/**
 * <code>NoSQLWorkflowProvider</code> provides the NoSQL configuration for the workflow
 *
 */
@ApplicationContext(context = "NoSQLWFLProvider")
@XPortalBigData(context = "icloud-workflow")
public class NoSQLWorkflowProvider extends NoSQLConfigProviderAbstraction {

    @Inject
    protected NoSQLWorkflowProvider(@ApplicationContext(context = "WorkflowConfigBF")
            CloudConfigAbstraction cloud) {
        super(cloud);
    }

    @Override
    public boolean clientShare() {
        return ConfigureLoader.INSTANCE.clientShare();
    }

    @Override
    public boolean contextEnabled() {
        // Fixed at false whatever the configuration, unlike clientShare, which reads the loader on
        // each call.
        return false;
    }

}
