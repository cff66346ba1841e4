/*
 * Stores workflow task nodes in the "icloudworkflow-task-node" collection, keyed by graph process
 * UUID and node name. Per-context attribute overrides are kept in a separate store through
 * TaskNodeAttributeBO. Reads that take a non-empty context pass each loaded node through
 * overridAttribute, which swaps in the override's attributes, and its name and zone when set.
 * updateAttribute writes to the override record for a context rather than to the node. Removals
 * delete each node's overrides and the arc conditions leading to it before deleting the node
 * itself.
 */
package com.inet.workflow.web.bo;

import com.inet.workflow.web.ProcessConstant;
import com.inet.workflow.web.model.ActorMapModel;
import com.inet.workflow.web.model.TaskModel;
import com.inet.workflow.web.model.TaskNodeAttribute;
import com.inet.workflow.web.model.TaskNodeModel;
import com.inet.workflow.web.util.TemplateUtils;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("WFTaskNodeBO")
public class TaskNodeBO extends MagicContentBO<TaskNodeModel> {
	private final static Logger logger = LoggerFactory.getLogger(TaskNodeBO.class);

	/**
	 * Holds the per-context attribute overrides, each linked to a node by using the node's UUID as
	 * the task actor ID.
	 */
	@Inject
	private TaskNodeAttributeBO taskExActorBO;

	@Inject
	protected TaskNodeBO(@ContentContext(context = "WFLContext") MagicContentBF bf) {
		super(bf, "icloudworkflow-task-node");
	}

	/**
	 * Adds the node only if no node with the same graph UUID and node name exists; otherwise it
	 * returns the existing node's UUID and ignores the given model and context. With a non-empty
	 * context, a new node also gets an override record copying its attributes, name and zone.
	 */
	public String addContext(TaskNodeModel model, String context) throws WebOSBOException {
		// The default actor is appended only when the actor list already has entries, so a node
		// given no actors stays without any.
		if (!CollectionUtils.isEmpty(model.getActors()))
			model.getActors().add(ProcessConstant.WORKFLOW_DEFAULT_ACTOR);

		// Context is passed as null so the lookup sees the stored node, not an override.
		TaskNodeModel objectModel = loadByName(model.getGraphProcessUUID(), null, model.getNodeName());
		if (objectModel == null) {
			// The UUID returned by add is set on the model before the override record is built,
			// because that record links to the node through this UUID.
			model.setUuid(super.add(model, new String[] { "graphProcessUUID", "nodeName" }));
			if (StringUtils.hasLength(context)) {
				TaskNodeAttribute taskExActor = new TaskNodeAttribute();
				taskExActor.setAttributes(model.getAttributes());
				taskExActor.setContext(context);
				taskExActor.setNodeName(model.getNodeName());
				taskExActor.setZoneUri(model.getZoneUri());
				taskExActor.setTaskActorUUID(model.getUuid());
				taskExActorBO.add(taskExActor);
			}
			return model.getUuid();
		}

		return objectModel.getUuid();
	}

	/**
	 * Loads the override for this node UUID and context; if none exists the model is left
	 * unchanged. Attributes are replaced even when the override's are empty, while name and zone
	 * are replaced only by non-empty values.
	 */
	public void overridAttribute(TaskNodeModel model, String context) throws WebOSBOException {
		TaskNodeAttribute taskEx = taskExActorBO.loadByTaskActorID(model.getUuid(), context);
		if (taskEx != null) {
			model.setAttributes(taskEx.getAttributes());
			if (StringUtils.hasLength(taskEx.getNodeName()))
				model.setNodeName(taskEx.getNodeName());

			if (StringUtils.hasLength(taskEx.getZoneUri()))
				model.setZoneUri(taskEx.getZoneUri());
		}
	}

	/**
	 * Does nothing for an empty context or an empty result; otherwise it applies each node's
	 * override to the items in place.
	 */
	public void overridAttribute(SearchDTO<TaskNodeModel> models, String context) throws WebOSBOException {
		if (StringUtils.hasLength(context)) {
			if (models != null && models.getTotal() > 0) {
				for (TaskNodeModel model : models.getItems()) {
					overridAttribute(model, context);
				}
			}
		}
	}

	/**
	 * True when at least one node in the collection lists the actor, across all graphs.
	 */
	public boolean existedActor(String actor) throws WebOSBOException {
		QueryImpl<JSONDB> q = new QueryImpl<JSONDB>();
		q.field("actors").contains(actor);
		return count(q) > 0;
	}

	public SearchDTO<TaskNodeModel> queryByActor(String actor, String context) throws WebOSBOException {
		QueryImpl<JSONDB> q = new QueryImpl<JSONDB>();
		q.field("actors").contains(actor);
		SearchDTO<TaskNodeModel> models = super.query(q);

		overridAttribute(models, context);

		return models;
	}

	/**
	 * Resolves the user's actors in the zone and context through ActorMapBO, then asks TaskBO for
	 * the open task with this ID among those actors. Throws "Bad request!" when the user maps to
	 * no actor. Both beans are fetched from the web context cache on each call.
	 */
	public TaskModel loadByTaskID(String taskID, String zone, String context, String username)
			throws WebOSBOException {
		ActorMapBO actorBO = WebContext.INSTANCE.cache().getBean(ActorMapBO.class);
		SearchDTO<ActorMapModel> actorMaps = actorBO.queryByUsername(zone, context, username);

		if (actorMaps == null || actorMaps.getTotal() <= 0) {
			logger.debug("No rights for this {} user", username);
			throw new WebOSBOException("Bad request!");
		}

		List<String> actors = new ArrayList<String>();
		for (ActorMapModel actorMap : actorMaps.getItems()) {
			logger.debug("The actor {}", actorMap.getActor());
			actors.add(actorMap.getActor());
		}

		TaskBO taskBO = WebContext.INSTANCE.cache().getBean(TaskBO.class);
		return taskBO.loadOpen(taskID, actors);
	}

	/**
	 * Matches both the graph UUID and the stored _id, so a node UUID from another graph yields
	 * null.
	 */
	public TaskNodeModel loadByUUID(String taskNodeUUID, String graphProcessUUID, String context) throws WebOSBOException {
		QueryImpl<JSONDB> q = new QueryImpl<JSONDB>();
		q.field("graphProcessUUID").equal(graphProcessUUID);
		q.field("_id").equal(BaseDBStore.getId(taskNodeUUID));

		TaskNodeModel t = super.load(q);

		if (StringUtils.hasLength(context)) {
			if (t != null)
				overridAttribute(t, context);
		}

		return t;
	}

	public TaskNodeModel loadByName(String graphUUID, String context, String taskNodeName) throws WebOSBOException {
		QueryImpl<JSONDB> q = new QueryImpl<JSONDB>();
		q.field("graphProcessUUID").equal(graphUUID);
		q.field("nodeName").equal(taskNodeName);
		TaskNodeModel t = super.load(q);

		if (StringUtils.hasLength(context)) {
			if (t != null)
				overridAttribute(t, context);
		}

		return t;
	}

	/**
	 * With a context, the override record is created or updated with the new attributes and the
	 * node's current name and zone. The in-memory model takes the attributes only if it had none.
	 * Without a context, only the model's attributes are replaced. The node itself is not saved
	 * here.
	 */
	public void updateAttribute(TaskNodeModel model, String context, JSONObject attribute) throws WebOSBOException {

		if (StringUtils.hasLength(context)) {
			TaskNodeAttribute taskEx = taskExActorBO.loadByTaskActorID(model.getUuid(), context);
			if (taskEx == null) {
				TaskNodeAttribute newTaskEx = new TaskNodeAttribute();
				newTaskEx.setAttributes(attribute);
				newTaskEx.setContext(context);
				newTaskEx.setNodeName(model.getNodeName());
				newTaskEx.setZoneUri(model.getZoneUri());
				newTaskEx.setTaskActorUUID(model.getUuid());
				taskExActorBO.add(newTaskEx);
			}
			else {
				taskEx.setAttributes(attribute);
				taskEx.setNodeName(model.getNodeName());
				taskEx.setZoneUri(model.getZoneUri());
				taskExActorBO.update(taskEx.getUuid(), taskEx);
			}
			if (model.getAttributes().size() <= 0)
				model.setAttributes(attribute);
		}
		else
			model.setAttributes(attribute);
	}

	/**
	 * Replaces the actor list with exactly the given actors and saves. With no actors or an
	 * unknown UUID nothing is written, and the loaded node or null is returned.
	 */
	public TaskNodeModel updateActor(String uuid, String... actors) throws WebOSBOException {
		TaskNodeModel taskNode = load(uuid);
		if (taskNode != null && actors != null && actors.length > 0) {
			// A fresh list drops every existing actor, including the default one added by
			// addContext.
			taskNode.setActors(new ArrayList<String>());
			taskNode.getActors().addAll(CollectionUtils.asList(actors));
			super.update(uuid, taskNode);
		}
		return taskNode;
	}

	public void deletByGraph(String graphUUID) throws WebOSBOException {
		QueryImpl<JSONDB> q = new QueryImpl<JSONDB>();
		q.field("graphProcessUUID").equal(graphUUID);
		remove(q);
	}

	/**
	 * Queries the matching nodes first so their overrides and incoming arc conditions can be
	 * removed by UUID; the nodes are deleted only if the query matched something.
	 */
	@Override
	public void remove(QueryImpl<JSONDB> q) throws WebOSBOException {
		SearchDTO<TaskNodeModel> model = super.query(q);
		if (model != null && model.getTotal() > 0) {
			for (TaskNodeModel tm : model.getItems()) {
				taskExActorBO.removeByTaskActorID(tm.getUuid());
				// remove condition
				ArcConditionBO arcBO = WebContext.INSTANCE.cache()
						.getBean(ArcConditionBO.class);
				arcBO.removeByArcTo(tm.getUuid(), null);
			}
			super.remove(q);
		}
	}

	/**
	 * When the node exists, deletes its override records and the arc conditions targeting it
	 * before the node.
	 */
	@Override
	public void remove(String uid) throws WebOSBOException {
		TaskNodeModel model = super.load(uid);
		if (model != null) {
			taskExActorBO.removeByTaskActorID(model.getUuid());
			// remove condition
			ArcConditionBO arcBO = WebContext.INSTANCE.cache()
					.getBean(ArcConditionBO.class);
			arcBO.removeByArcTo(model.getUuid(), null);
			super.remove(model.getUuid());
		}
	}

	public SearchDTO<TaskNodeModel> queryByGraph(String graphUUID, String context) throws WebOSBOException {
		QueryImpl<JSONDB> q = new QueryImpl<JSONDB>();
		q.field("graphProcessUUID").equal(graphUUID);
		SearchDTO<TaskNodeModel> t = super.query(q);

		overridAttribute(t, context);
		return t;
	}

	/**
	 * Returns only the actors field of nodes in any of the given graphs.
	 */
	public SearchDTO<TaskNodeModel> queryActorByGraph(List<String> graphUUID) throws WebOSBOException {
		QueryImpl<JSONDB> q = new QueryImpl<JSONDB>();
		q.field("graphProcessUUID").in(graphUUID);
		q.retrievedFields(true, "actors");

		return super.query(q);
	}

	/**
	 * zone may hold several zones separated by commas; for example "a,b" matches nodes in zone a
	 * or b. Results are projected to graphProcessUUID and grouped on it, giving one entry per
	 * graph that has a node for any of the actors.
	 */
	public SearchDTO<TaskNodeModel> queryGraphByActor(String zone, List<String> actors) throws WebOSBOException {
		QueryImpl<JSONDB> q = new QueryImpl<JSONDB>();
		q.field("zone").in(CollectionUtils.asList(zone.split(",")));
		q.field("actors").in(actors);
		q.projection("graphProcessUUID");
		q.group(GroupOperator.FIRST, "graphProcessUUID");

		return super.query(q);
	}

	/**
	 * Start nodes are those flagged start, excluding the blank node name; hasNodeStart applies the
	 * same filter but only counts.
	 */
	public SearchDTO<TaskNodeModel> queryTaskNodeStart(String graphUUID, String context) throws WebOSBOException {
		QueryImpl<JSONDB> q = new QueryImpl<JSONDB>();
		q.field("graphProcessUUID").equal(graphUUID);
		q.field("nodeName").notEqual(TemplateUtils.BLANK_NODE_NAME);
		q.field("start").equal(true);
		SearchDTO<TaskNodeModel> t = super.query(q);

		overridAttribute(t, context);
		return t;
	}

	public boolean hasNodeStart(String graphUUID, String context) throws WebOSBOException {
		QueryImpl<JSONDB> q = new QueryImpl<JSONDB>();
		q.field("graphProcessUUID").equal(graphUUID);
		q.field("nodeName").notEqual(TemplateUtils.BLANK_NODE_NAME);
		q.field("start").equal(true);

		return count(q) > 0;
	}

	protected Class<TaskNodeModel> getClassConvetor() {
		return TaskNodeModel.class;
	}
}
