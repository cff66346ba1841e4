/*
 * Stores attribute sets keyed by taskActorUUID and context. add refuses records without a context.
 * updateByTaskActorID finds a record by both keys and rewrites its attributes in place, while
 * removal uses taskActorUUID alone.
 */
package com.inet.workflow.web.bo;

import com.inet.workflow.web.model.TaskNodeAttribute;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@Named("WFTaskNodeAttributeBO")
public class TaskNodeAttributeBO extends MagicContentBO<TaskNodeAttribute> {
	@Inject
	protected TaskNodeAttributeBO(@ContentContext(context = "WFLContext") MagicContentBF bf) {
		super(bf, "icloudworkflow-task-attributes");
	}

	@Override
	public String add(TaskNodeAttribute entity) throws WebOSBOException {
		// With a null or empty context nothing is stored and null is returned instead of an id, so
		// callers must check the result.
		if (StringUtils.hasLength(entity.getContext())) {
			return super.add(entity, new String[] { "taskActorUUID", "context" });
		}
		return null;
	}

	public TaskNodeAttribute loadByTaskActorID(String taskActorUUID, String context)
			throws WebOSBOException {
		return super.load(new QueryImpl() //
				.field("taskActorUUID").equal(taskActorUUID) //
				.field("context").equal(context));
	}

	public void removeByTaskActorID(String taskActorUUID)
			throws WebOSBOException {
		// No context filter here, so records for this task actor are removed in every context.
		super.remove(new QueryImpl() //
				.field("taskActorUUID").equal(taskActorUUID));
	}

	public void updateByTaskActorID(String taskActorUUID, String context, JSONObject attributes)
			throws WebOSBOException {
		TaskNodeAttribute entity = this.loadByTaskActorID(taskActorUUID, context);
		// If no record matches, the attributes are dropped silently; no record is created.
		if (entity != null) {
			entity.setAttributes(attributes);
			super.update(entity.getUuid(), entity);
		}
	}

	@Override
	protected Class<TaskNodeAttribute> getClassConvetor() {
		return TaskNodeAttribute.class;
	}
}
