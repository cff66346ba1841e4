/*
 * Keeps the arc conditions of workflow tasks in the icloudworkflow-task-arc-condition collection,
 * with per-context overrides held by ArcExConditionBO. A base record holds the default condition,
 * script template and priority. When a context is passed, loads copy that context's condition and
 * script template onto the returned model in memory without writing them back. Writes keep the two
 * stores in step: adding or updating with a context also creates or updates the override, and
 * every removal deletes the overrides before the base records. Task queries sort by ascending
 * priority.
 */
package com.inet.workflow.web.bo;

import com.inet.workflow.web.model.ArcConditionModel;
import com.inet.workflow.web.model.ArcExCondition;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("WFArcConditionBO")
public class ArcConditionBO extends MagicContentBO<ArcConditionModel> {

	@Inject
	private ArcExConditionBO			arcExBO;

	@Inject
	protected ArcConditionBO(@ContentContext(context = "WFLContext") MagicContentBF configBF) {
		super(configBF, "icloudworkflow-task-arc-condition");
	}

	public String addContext(ArcConditionModel t, String context) throws WebOSBOException {
		// The lookup ignores context, so an existing condition for the same task and arcTo is
		// reused. Its uuid is returned and neither the record nor any override changes, even if t
		// carries a different condition.
		ArcConditionModel condition = this.loadByName(t.getTaskActorUUID(), t.getArcTo(), null);
		if (condition == null) {
			// The generated id is set on t before the override is built, because the override
			// points to it.
			t.setUuid(super.add(t));
			// ArcExConditionBO.add stores nothing when the context equals the default zone name,
			// ignoring case, so the default context lives only in the base record.
			if (StringUtils.hasLength(context)) {
				ArcExCondition arcEx = new ArcExCondition();
				arcEx.setArcConditionUUID(t.getUuid());
				arcEx.setContext(context);
				arcEx.setCondition(t.getCondition());
				arcEx.setScriptTemplateID(t.getScriptTemplateID());
				this.arcExBO.add(arcEx);
			}
			return t.getUuid();
		} else {
			return condition.getUuid();
		}
	}

	/**
	 * @param t
	 * @param context
	 * @throws WebOSBOException void
	 */
	public void overridAttribute(ArcConditionModel t, String context) throws WebOSBOException {
		// Replaces only condition and scriptTemplateID on the passed model; priority and the other
		// fields keep their base values, and nothing is persisted.
		ArcExCondition arcEx = this.arcExBO.loadByArcCondID(t.getUuid(), context);
		if (arcEx != null) {
			t.setCondition(arcEx.getCondition());
			t.setScriptTemplateID(arcEx.getScriptTemplateID());
		}
	}

	public ArcConditionModel loadByName(String actorUUID, String arcTo, String context) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("taskActorUUID").equal(actorUUID);
		query.field("arcTo").equal(arcTo);
		ArcConditionModel conditionModel = super.load(query);
		// The override is applied only when a context is given and a record was found; otherwise
		// the base values, or null, are returned.
		if (StringUtils.hasLength(context) && conditionModel != null) {
			overridAttribute(conditionModel, context);
		}
		return conditionModel;
	}

	/**
	 * Matches on arcName instead of arcTo and never applies a context override.
	 */
	public ArcConditionModel loadByArcName(String actorUUID, String arcName) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("taskActorUUID").equal(actorUUID);
		query.field("arcName").equal(arcName);
		return super.load(query);
	}

	/**
	 * @param conditionArcID
	 * @param taskActorUUID
	 * @param context
	 * @return
	 * @throws WebOSBOException ArcConditionModel
	 */
	public ArcConditionModel loadByID(String conditionArcID, String taskActorUUID, String context) throws WebOSBOException {
		// Converts the string id into the store's _id form and also requires the task to match, so
		// the id of a condition belonging to another task yields null.
		QueryImpl query = new QueryImpl().field("_id").equal(BaseDBStore.getId(conditionArcID));
		query.field("taskActorUUID").equal(taskActorUUID);
		ArcConditionModel conditionModel = super.load(query);
		if (StringUtils.hasLength(context) && conditionModel != null) {
			overridAttribute(conditionModel, context);
		}
		return conditionModel;
	}

	public ArcConditionModel loadByID(String conditionArcID, String context) throws WebOSBOException {
		// Plain lookup by id, followed by the same context override as the other loaders.
		ArcConditionModel conditionModel = super.load(conditionArcID);
		if (StringUtils.hasLength(context) && conditionModel != null) {
			overridAttribute(conditionModel, context);
		}
		return conditionModel;
	}

	/**
	 * @param conditionUUID
	 * @param context
	 * @param scriptTemplateID
	 * @param condition
	 * @param priority
	 * @return
	 * @throws WebOSBOException ArcConditionModel
	 */
	public ArcConditionModel update(String conditionUUID, String context, String scriptTemplateID, String condition, int priority) throws WebOSBOException {
		// A missing uuid returns null and writes nothing.
		ArcConditionModel conditionModel = super.load(conditionUUID);
		if (conditionModel != null) {
			conditionModel.setCondition(condition);
			conditionModel.setScriptTemplateID(scriptTemplateID);
			conditionModel.setPriority(priority);
			// The base record is updated first in every case, so a call with a context also
			// changes the defaults and then stores the same values as that context's override.
			super.update(conditionUUID, conditionModel);
			if (StringUtils.hasLength(context)) {
				ArcExCondition exCondition = this.arcExBO.loadByArcCondID(conditionUUID, context);
				// Creates the override when the context has none, otherwise changes it in place;
				// for the default-zone context, arcExBO.add stores nothing.
				if (exCondition == null) {
					exCondition = new ArcExCondition();
					exCondition.setArcConditionUUID(conditionUUID);
					exCondition.setContext(context);
					exCondition.setCondition(condition);
					exCondition.setScriptTemplateID(scriptTemplateID);
					this.arcExBO.add(exCondition);
				} else {
					exCondition.setCondition(condition);
					exCondition.setScriptTemplateID(scriptTemplateID);
					this.arcExBO.update(exCondition.getUuid(), exCondition);
				}
			}
		}
		return conditionModel;
	}

	/**
	 * Delete the conditions of a task, only those to arcTo when it is given
	 * 
	 * @param taskActorUUID
	 * @param arcTo
	 * @throws WebOSBOException void
	 */
	public void removeByArcTo(String taskActorUUID, String arcTo) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("taskActorUUID").equal(taskActorUUID);
		// An empty arcTo drops the arc filter and removes every condition of the task; removal
		// goes through the overridden remove, so their overrides go too.
		if (StringUtils.hasLength(arcTo)) {
			query.field("arcTo").equal(arcTo);
		}
		remove(query);
	}

	public void deletByGraph(String graphProcessUUID) throws WebOSBOException {
		// Removes all conditions of the graph together with their overrides.
		QueryImpl query = new QueryImpl().field("graphProcessUUID").equal(graphProcessUUID);
		remove(query);
	}

	/**
	 * Remove the matching conditions together with their context overrides.
	 */
	@Override
	public void remove(QueryImpl<JSONDB> query) throws WebOSBOException {
		// Matches are read first because overrides are found by condition uuid, which would be
		// gone once the base records were deleted; when nothing matches, nothing is removed.
		SearchDTO<ArcConditionModel> dto = super.query(query);
		if (dto != null && dto.getTotal() > 0) {
			List<ArcConditionModel> arcConditions = dto.getItems();
			for (ArcConditionModel model : arcConditions) {
				this.arcExBO.removeByArcCondID(model.getUuid());
			}
			super.remove(query);
		}
	}

	@Override
	public void remove(String conditionArcID) throws WebOSBOException {
		// Unknown ids are ignored; otherwise the overrides of every context for the id are deleted
		// before the record itself.
		ArcConditionModel model = super.load(conditionArcID);
		if (model != null) {
			this.arcExBO.removeByArcCondID(conditionArcID);
			super.remove(conditionArcID);
		}
	}

	/**
	 * Query conditions of a graph
	 * 
	 * @param graphProcessUUID
	 * @return
	 * @throws WebOSBOException SearchDTO<ArcConditionModel>
	 */
	public SearchDTO<ArcConditionModel> queryByGraph(String graphProcessUUID) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("graphProcessUUID").equal(graphProcessUUID);
		return super.query(query);
	}

	/**
	 * Query conditions of a task, ordered by priority
	 * 
	 * @param actorUUID
	 * @return
	 * @throws WebOSBOException SearchDTO<ArcConditionModel>
	 */
	public SearchDTO<ArcConditionModel> queryByTask(String actorUUID) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("taskActorUUID").equal(actorUUID);
		// +priority sorts ascending, so lower numbers come first.
		query.order("+priority");
		return super.query(query);
	}

	/**
	 * Query conditions of a task, ordered by priority, with the context overrides applied
	 * 
	 * @param taskActorUUID
	 * @param context
	 * @return
	 * @throws WebOSBOException SearchDTO<ArcConditionModel>
	 */
	public SearchDTO<ArcConditionModel> queryByContext(String taskActorUUID, String context) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("taskActorUUID").equal(taskActorUUID);
		query.order("+priority");
		SearchDTO<ArcConditionModel> dto = super.query(query);
		// Overrides are applied in memory to each item, and only for a non-empty context; the
		// order follows the base priority, which overrides never change.
		if (dto != null && dto.getTotal() > 0 && StringUtils.hasLength(context)) {
			List<ArcConditionModel> arcConditions = dto.getItems();
			for (ArcConditionModel model : arcConditions) {
				overridAttribute(model, context);
			}
		}
		return dto;
	}

	/**
	 * @param graphProcessUUID
	 * @param taskName
	 * @return
	 * @throws WebOSBOException SearchDTO<ArcConditionModel>
	 */
	public SearchDTO<ArcConditionModel> queryByTask(String graphProcessUUID, String taskName) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("graphProcessUUID").equal(graphProcessUUID);
		// The taskName value is compared with the taskActorUUID field.
		query.field("taskActorUUID").equal(taskName);
		query.order("+priority");
		return super.query(query);
	}

	/**
	 * @param graphProcessUUID
	 * @param taskActorUUID
	 * @param context
	 * @return
	 * @throws WebOSBOException SearchDTO<ArcConditionModel>
	 */
	public SearchDTO<ArcConditionModel> queryByContext(String graphProcessUUID, String taskActorUUID, String context) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("graphProcessUUID").equal(graphProcessUUID);
		query.field("taskActorUUID").equal(taskActorUUID);
		query.order("+priority");
		SearchDTO<ArcConditionModel> dto = super.query(query);
		if (dto != null && dto.getTotal() > 0 && StringUtils.hasLength(context)) {
			List<ArcConditionModel> arcConditions = dto.getItems();
			for (ArcConditionModel model : arcConditions) {
				overridAttribute(model, context);
			}
		}
		return dto;
	}

	/**
	 * @param graphProcessUUID
	 * @param taskActorUUID
	 * @return
	 * @throws WebOSBOException boolean
	 */
	public boolean existedTask(String graphProcessUUID, String taskActorUUID) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("graphProcessUUID").equal(graphProcessUUID);
		query.field("taskActorUUID").equal(taskActorUUID);
		// True when the graph has at least one condition for the task.
		return super.count(query) > 0L;
	}

	@Override
	protected Class<ArcConditionModel> getClassConvetor() {
		return ArcConditionModel.class;
	}
}
