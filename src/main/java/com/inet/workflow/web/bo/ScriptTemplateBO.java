/*
 * Stores script templates and reads them back by zone. A template gets a zone before it is saved,
 * so that lookups by zone can find it. Both add and queryZone use the workflow default zone when
 * the zone given is null or empty.
 */
package com.inet.workflow.web.bo;

import com.inet.workflow.web.ProcessConstant;
import com.inet.workflow.web.model.ScriptTemplate;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("WFScriptTemplateBO")
public class ScriptTemplateBO extends MagicContentBO<ScriptTemplate> {

	@Inject
	protected ScriptTemplateBO(@ContentContext(context = "WFLContext") MagicContentBF bf) {
		super(bf, "icloudworkflow-script-template");
	}

	@Override
	public String add(ScriptTemplate entity) throws WebOSBOException {
		// A null or empty zone is replaced by the default, so templates added through this method
		// always carry a zone.
		if (!StringUtils.hasLength(entity.getZone())) {
			entity.setZone(ProcessConstant.WORKFLOW_DEFAULT_ZONE);
		}
		// Zone and name are passed as the field list for the base add, next to the entity.
		return super.add(entity, new String[] { "zone", "name" });
	}

	@SuppressWarnings("unchecked")
	public SearchDTO<ScriptTemplate> queryZone(String zone) throws WebOSBOException {
		if (!StringUtils.hasLength(zone)) {
			zone = ProcessConstant.WORKFLOW_DEFAULT_ZONE;
		}

		// A comma list such as "a,b" is split into ["a","b"] and matched with in, so one call can
		// read several zones at once.
		return super.query(new QueryImpl() //
				.field("zone").in(CollectionUtils.asList(zone.split(","))));
	}

	@Override
	protected Class<ScriptTemplate> getClassConvetor() {
		return ScriptTemplate.class;
	}
}
