/*
 * Stores running workflow instances in the "icloudworkflow-graph-process-instance" collection.
 * Loads through load(uuid) or load(query) pass a found model through
 * BusinessUtil.variableTransfer, while loadMeta skips that step and is what complete and update
 * read before saving. The created time is stamped on add, and completed is set to the current time
 * when an instance finishes. removeUnCompleted treats completed equal to 0 as still running and
 * removes those instances' tasks through TaskBO before the instances themselves.
 */
package com.inet.workflow.web.bo;

import com.inet.workflow.web.data.VariableProxy;
import com.inet.workflow.web.model.ProcessInstanceModel;
import com.inet.workflow.web.util.BusinessUtil;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

/**
 * The ProcessInstanceBO class implements ProcessInstance Business Object and it extends MagicContentBO class.
 *
 */
@Named("WFProcessInstanceBO")
public class ProcessInstanceBO extends MagicContentBO<ProcessInstanceModel> {

	/**
	 * Removes the tasks of each unfinished instance before that instance is deleted.
	 */
	@Inject
	private TaskBO taskBO;

	@Inject
	protected ProcessInstanceBO(@ContentContext(context = "WFLContext") MagicContentBF bf) {
		super(bf, "icloudworkflow-graph-process-instance");
	}

	@Override
	public String add(ProcessInstanceModel dataModel) throws WebOSBOException {
		// Creation time in milliseconds, overwriting any value the caller set.
		dataModel.setCreated(new Date().getTime());
		return super.add(dataModel);
	}

	@Override
	public ProcessInstanceModel load(String uuid) throws WebOSBOException {
		ProcessInstanceModel instanceModel = super.load(uuid);
		if (instanceModel != null) {
			BusinessUtil.variableTransfer(instanceModel);
		}
		return instanceModel;
	}

	@Override
	public ProcessInstanceModel load(QueryImpl<JSONDB> query) throws WebOSBOException {
		ProcessInstanceModel instanceModel = super.load(query);
		if (instanceModel != null) {
			BusinessUtil.variableTransfer(instanceModel);
		}
		return instanceModel;
	}

	// Loads the instance without transferring its variables.
	public ProcessInstanceModel loadMeta(String uuid) throws WebOSBOException {
		return super.load(uuid);
	}

	/**
	 * Goes through the overridden load(query), so a found instance also has its variables
	 * transferred.
	 */
	public ProcessInstanceModel load(String uuid, String zones, String context) throws WebOSBOException {
		return load(new QueryImpl().field("_id").equal(BaseDBStore.getId(uuid))
				.field("zone").in(CollectionUtils.asList(zones.split(",")))
				.field("context").equal(context));
	}

	/**
	 * Finds instances of the graph whose completed value is 0 within the zones and context. Each
	 * one's tasks are removed, then the same query removes the instances; nothing happens when
	 * none match.
	 */
	public void removeUnCompleted(String graphProcessUUID, String zones, String context) throws WebOSBOException {
		Query query = new QueryImpl().field("graph").equal(graphProcessUUID)
				.field("completed").equal(0)
				.field("zone").in(CollectionUtils.asList(zones.split(",")))
				.field("context").equal(context);
		SearchDTO<ProcessInstanceModel> instanceModelSearchDTO = super.query((QueryImpl) query);
		if (instanceModelSearchDTO != null && instanceModelSearchDTO.getTotal() > 0) {
			for (ProcessInstanceModel instanceModel : instanceModelSearchDTO.getItems()) {
				taskBO.removeByProcess(instanceModel.getUuid(), zones, context);
			}
			super.remove((QueryImpl) query);
		}
	}

	/**
	 * True when at least one stored instance has this graph uuid in its graph field.
	 */
	public boolean existedProcess(String graphUUID, String zones, String context) throws WebOSBOException {
		return super.count(new QueryImpl()
				.field("graph").equal(graphUUID)) > 0;
	}

	/**
	 * Setting completed to a non-zero time takes the instance out of removeUnCompleted's filter;
	 * an unknown uuid does nothing.
	 */
	public void complete(String uuid) throws WebOSBOException {
		ProcessInstanceModel instanceModel = loadMeta(uuid);
		if (instanceModel != null) {
			instanceModel.setCompleted(new Date().getTime());
			super.update(uuid, instanceModel);
		}
	}

	/**
	 * Replaces the whole variables map of the instance rather than merging into it; an unknown
	 * uuid does nothing.
	 */
	public void update(String uuid, Map<String, VariableProxy> variables) throws WebOSBOException {
		ProcessInstanceModel instanceModel = loadMeta(uuid);
		if (instanceModel != null) {
			instanceModel.setVariables(variables);
			super.update(uuid, instanceModel);
		}
	}

	@Override
	protected Class<ProcessInstanceModel> getClassConvetor() {
		return ProcessInstanceModel.class;
	}
}
