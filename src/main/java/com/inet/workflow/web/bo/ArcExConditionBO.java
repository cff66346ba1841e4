/*
 * Stores per-context overrides of arc conditions in the icloudworkflow-task-arc-ex-condition
 * collection, each keyed by the base condition's uuid and a context. ArcConditionBO creates, reads
 * and deletes these records alongside its own base conditions.
 */
package com.inet.workflow.web.bo;

import com.inet.workflow.web.ProcessConstant;
import com.inet.workflow.web.model.ArcExCondition;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("WFArcExConditionBO")
public class ArcExConditionBO extends MagicContentBO<ArcExCondition> {

	@Inject
	protected ArcExConditionBO(@ContentContext(context = "WFLContext") MagicContentBF configBF) {
		super(configBF, "icloudworkflow-task-arc-ex-condition");
	}

	@Override
	public String add(ArcExCondition t) throws WebOSBOException {
		// Only non-empty contexts other than WORKFLOW_DEFAULT_ZONE, compared ignoring case, are
		// stored; otherwise null is returned and nothing is written.
		if (StringUtils.hasLength(t.getContext())&& !ProcessConstant.WORKFLOW_DEFAULT_ZONE.equalsIgnoreCase(t.getContext())) {
			return super.add(t, new String[] { "arcConditionUUID", "context" });
		}
		return null;
	}

	public void removeByArcCondID(String arcConditionUUID) throws WebOSBOException {
		// Deletes the overrides of every context for the condition.
		super.remove(new QueryImpl().field("arcConditionUUID").equal(arcConditionUUID));
	}

	public ArcExCondition loadByArcCondID(String arcConditionUUID, String context) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("arcConditionUUID").equal(arcConditionUUID);
		query.field("context").equal(context);
		return super.load(query);
	}

	public void updateByArcCondID(String arcConditionUUID, String context, String condition) throws WebOSBOException {
		// Changes only the condition text and leaves scriptTemplateID as it is; a missing override
		// is not created.
		ArcExCondition arcExCondition = loadByArcCondID(arcConditionUUID, context);
		if (arcExCondition != null) {
			arcExCondition.setCondition(condition);
			super.update(arcExCondition.getUuid(), arcExCondition);
		}
	}

	@Override
	protected Class<ArcExCondition> getClassConvetor() {
		return ArcExCondition.class;
	}
}
