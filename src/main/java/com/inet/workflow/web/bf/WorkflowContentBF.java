/*
 * Content facade qualified as WFLContext and built over the NoSQLWFLProvider configuration; the BO
 * classes here inject a MagicContentBF carrying that same WFLContext qualifier.
 */
package com.inet.workflow.web.bf;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("WFLContentBF")
@ContentContext(context = "WFLContext")
public class WorkflowContentBF extends MagicContentBF {

    @Inject
    protected WorkflowContentBF(@ApplicationContext(context = "NoSQLWFLProvider") NoSQLConfigProvider configProvider) {
        super(configProvider);
    }
}
