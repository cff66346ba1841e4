/*
 * Stores workflow graph definitions in the "icloudworkflow-graph-process" collection and keeps
 * their task nodes and arcs in step with them through the injected TaskNodeBO and ArcConditionBO.
 * Adding or updating a graph saves the graph record first and then passes its uuid and zone to
 * buildTaskNodes. That method reconciles the stored nodes by node name and, for each node, calls
 * buildTaskNodeArc to reconcile that node's arcs by arc target. Most query and load methods take a
 * comma-separated zone string, split into an "in" filter and optionally narrowed by service,
 * version or name. Removing a graph also deletes its nodes and arcs, unless the graph is in
 * production.
 */
package com.inet.workflow.web.bo;

import com.inet.workflow.web.ProcessConstant;
import com.inet.workflow.web.data.VersionState;
import com.inet.workflow.web.model.ArcConditionModel;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.workflow.web.model.TaskNodeModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * The GraphProcessBO class implements GraphProcess Business Object and it extends MagicContentBO class.
 *
 */
@Named("WFGraphProcessBO")
public class GraphProcessBO extends MagicContentBO<GraphProcessModel> {

	/**
	 * Reads, adds, updates and deletes the task nodes belonging to a graph while nodes are
	 * synchronised or a graph is removed.
	 */
	@Inject
	private TaskNodeBO nodeBO;
	/**
	 * Reads, adds, updates and deletes the arcs that leave each task node, keyed by the node's
	 * uuid and the arc target.
	 */
	@Inject
	private ArcConditionBO arcBO;

	@Inject
	protected GraphProcessBO(@ContentContext(context = "WFLContext") MagicContentBF bf) {
		// The collection name given to the base class decides where graph records are stored; the
		// actor and instance BOs use sibling names with "-actor" and "-instance" suffixes.
		super(bf, "icloudworkflow-graph-process");
	}

	/**
	 * Stamps the creation time in milliseconds and replaces an empty service with
	 * WORKFLOW_DEFAULT_ZONE before storing. Nodes and arcs are built only when the store returned
	 * a non-empty id, and that id is returned either way.
	 */
	public String add(GraphProcessModel dataModel, List<TaskNodeModel> nodes, Map<String, List<ArcConditionModel>> arcs) throws WebOSBOException {
		dataModel.setCreated(new Date().getTime());
		if (!StringUtils.hasLength(dataModel.getApplyToService())) {
			dataModel.setApplyToService(ProcessConstant.WORKFLOW_DEFAULT_ZONE);
		}
		String id = super.add(dataModel);
		if (StringUtils.hasLength(id)) {
			// The graph must be stored first, because buildTaskNodes links every new node and arc
			// to this id.
			buildTaskNodes(id, dataModel.getZone(), nodes, arcs);
		}
		return id;
	}

	/**
	 * Gives one entry per distinct applyToService among graphs in the zones, grouped with FIRST.
	 * For "z1,z2" it matches zone z1 or z2; spaces are not trimmed, so "z1, z2" looks for " z2".
	 */
	public SearchDTO<GraphProcessModel> queryZone(String zones) throws WebOSBOException {
		return query(new QueryImpl().field("zone").in(CollectionUtils.asList(zones.split(",")))
				.projection("applyToService")
				.group("applyToService")
				.group(GroupOperator.FIRST, "applyToService"));
	}

	/**
	 * Same grouping as queryZone, limited to graphs whose version field equals the enum name, for
	 * example "PRODUCTION".
	 */
	public SearchDTO<GraphProcessModel> queryZone(String zones, VersionState version) throws WebOSBOException {
		return query(new QueryImpl().field("zone").in(CollectionUtils.asList(zones.split(",")))
				.field("version").equal(version.name())
				.projection("applyToService")
				.group("applyToService")
				.group(GroupOperator.FIRST, "applyToService"));
	}

	/**
	 * Lists graphs in the zones at one version, passing false with "content" to retrievedFields so
	 * that field is left out of each result.
	 */
	public SearchDTO<GraphProcessModel> query(String zones, VersionState version) throws WebOSBOException {
		return query(new QueryImpl().field("zone").in(CollectionUtils.asList(zones.split(",")))
				.field("version").equal(version.name())
				.retrievedFields(false, "content"));
	}

	public SearchDTO<GraphProcessModel> query(String zones, String serviceAllowed, VersionState version) throws WebOSBOException {
		return query(new QueryImpl().field("zone").in(CollectionUtils.asList(zones.split(",")))
				.field("applyToService").equal(serviceAllowed)
				.field("version").equal(version.name())
				.retrievedFields(false, "content"));
	}

	public SearchDTO<GraphProcessModel> query(String zones) throws WebOSBOException {
		return query(new QueryImpl().field("zone").in(CollectionUtils.asList(zones.split(",")))
				.retrievedFields(false, "content"));
	}

	/**
	 * Passes true with "uuid" to retrievedFields, the opposite flag from the other queries, so
	 * only the uuid field is asked for.
	 */
	public SearchDTO<GraphProcessModel> queryUUIDs(String zones) throws WebOSBOException {
		return query(new QueryImpl().field("zone").in(CollectionUtils.asList(zones.split(",")))
				.retrievedFields(true, "uuid"));
	}

	public SearchDTO<GraphProcessModel> query(String zones, String serviceAllowed) throws WebOSBOException {
		return query(new QueryImpl().field("zone").in(CollectionUtils.asList(zones.split(",")))
				.field("applyToService").equal(serviceAllowed)
				.retrievedFields(false, "content"));
	}

	/**
	 * Shortcut for query(zones, serviceAllowed, VersionState.PRODUCTION).
	 */
	public SearchDTO<GraphProcessModel> queryProduction(String zones, String serviceAllowed) throws WebOSBOException {
		return query(new QueryImpl().field("zone").in(CollectionUtils.asList(zones.split(",")))
				.field("applyToService").equal(serviceAllowed)
				.field("version").equal(VersionState.PRODUCTION.name())
				.retrievedFields(false, "content"));
	}

	/**
	 * Each uuid string is converted with BaseDBStore.getId into the store's id form before
	 * matching "_id". An empty list produces an "in" filter with no values.
	 */
	public SearchDTO<GraphProcessModel> query(List<String> uuids) throws WebOSBOException {
		List<Object> ids = new ArrayList<>();
		for (String uuid : uuids) {
			ids.add(BaseDBStore.getId(uuid));
		}
		return query(new QueryImpl().field("_id").in(ids)
				.retrievedFields(false, "content"));
	}

	/**
	 * The zone filter means a uuid belonging to another zone does not match, even though the id
	 * exists.
	 */
	public GraphProcessModel loadByZone(String uuid, String zones) throws WebOSBOException {
		return super.load(new QueryImpl().field("zone").in(CollectionUtils.asList(zones.split(",")))
				.field("_id").equal(BaseDBStore.getId(uuid)));
	}

	public GraphProcessModel loadByService(String uuid, String zones, String serviceAllowed) throws WebOSBOException {
		return super.load(new QueryImpl().field("zone").in(CollectionUtils.asList(zones.split(",")))
				.field("applyToService").equal(serviceAllowed)
				.field("_id").equal(BaseDBStore.getId(uuid)));
	}

	public GraphProcessModel loadByVersion(String uuid, String zones, VersionState version) throws WebOSBOException {
		return load(new QueryImpl().field("zone").in(CollectionUtils.asList(zones.split(",")))
				.field("version").equal(version.name())
				.field("_id").equal(BaseDBStore.getId(uuid)));
	}

	/**
	 * Finds a graph by name at the production version within the zones; designByName below does
	 * the same for the design version.
	 */
	public GraphProcessModel productionByName(String zones, String graphName) throws WebOSBOException {
		return load(new QueryImpl().field("zone").in(CollectionUtils.asList(zones.split(",")))
				.field("version").equal(VersionState.PRODUCTION.name())
				.field("name").equal(graphName));
	}

	public GraphProcessModel designByName(String zones, String graphName) throws WebOSBOException {
		return load(new QueryImpl().field("zone").in(CollectionUtils.asList(zones.split(",")))
				.field("version").equal(VersionState.DESIGN.name())
				.field("name").equal(graphName));
	}

	/**
	 * A null model is ignored. An empty service is defaulted as in add, and the record is saved
	 * under its own uuid.
	 */
	public void update(GraphProcessModel dataModel, List<TaskNodeModel> nodes, Map<String, List<ArcConditionModel>> arcs) throws WebOSBOException {
		if (dataModel != null) {
			if (!StringUtils.hasLength(dataModel.getApplyToService())) {
				dataModel.setApplyToService(ProcessConstant.WORKFLOW_DEFAULT_ZONE);
			}
			super.update(dataModel.getUuid(), dataModel);
			// With an empty or null node list, all nodes and arcs of the graph are deleted here.
			// buildTaskNodes would remove only the stored nodes, because arcs are reached only
			// through buildTaskNodeArc for listed nodes.
			if (CollectionUtils.isEmpty(nodes)) {
				nodeBO.deletByGraph(dataModel.getUuid());
				arcBO.deletByGraph(dataModel.getUuid());
			} else {
				buildTaskNodes(dataModel.getUuid(), dataModel.getZone(), nodes, arcs);
			}
		}
	}

	/**
	 * Only the version field changes, set to the enum name; an unknown uuid does nothing.
	 */
	public void update(String uuid, VersionState status) throws WebOSBOException {
		GraphProcessModel model = load(uuid);
		if (model != null) {
			model.setVersion(status.name());
			super.update(uuid, model);
		}
	}

	@Override
	public void remove(String uuid) throws WebOSBOException {
		// An unknown uuid does nothing. For a graph that is not in production, the graph record is
		// removed first, then its nodes and arcs through deletByGraph.
		GraphProcessModel model = load(uuid);
		if (model != null) {
			// graphs in production are never removed
			if (!model.getVersion().equals(VersionState.PRODUCTION.name())) {
				super.remove(uuid);
				nodeBO.deletByGraph(uuid);
				arcBO.deletByGraph(uuid);
			}
		}
	}

	@Override
	protected Class<GraphProcessModel> getClassConvetor() {
		return GraphProcessModel.class;
	}

	// Synchronises the stored task nodes of the graph with the given nodes; stored nodes not in the list are removed.
	private void buildTaskNodes(String graphUUID, String zone, List<TaskNodeModel> nodes, Map<String, List<ArcConditionModel>> arcs) {
		// Stored nodes are keyed by name, and each incoming name is removed from the map, so what
		// remains are stored nodes absent from the new list. Example: stored A, B, C with incoming
		// A, D gives A updated, D added, and B and C removed.
		Map<String, TaskNodeModel> oldNodes = getTaskNodes(graphUUID);
		if (!CollectionUtils.isEmpty(nodes)) {
			for (TaskNodeModel taskNodeModel : nodes) {
				oldNodes.remove(taskNodeModel.getNodeName());
				// The existing node is fetched again by name from nodeBO rather than taken from
				// the map entry removed just above.
				TaskNodeModel oldNode = nodeBO.loadByName(graphUUID, null, taskNodeModel.getNodeName());
				if (oldNode == null) {
					taskNodeModel.setGraphProcessUUID(graphUUID);
					taskNodeModel.setZone(zone);
					// A new node is linked to the graph and zone before adding. The uuid returned
					// by addContext is set on the model so buildTaskNodeArc can key the node's
					// arcs to it.
					taskNodeModel.setUuid(nodeBO.addContext(taskNodeModel, ""));
					buildTaskNodeArc(taskNodeModel, arcs.get(taskNodeModel.getNodeName()), zone);
				} else {
					// Coordinates are copied only when positive, so zero keeps the stored
					// position. Example: incoming x=0, y=120 keeps the old x and sets y to 120.
					if (taskNodeModel.getX() > 0) {
						oldNode.setX(taskNodeModel.getX());
					}
					if (taskNodeModel.getY() > 0) {
						oldNode.setY(taskNodeModel.getY());
					}
					// All remaining fields are overwritten unconditionally, including when the
					// incoming value is null.
					oldNode.setEndway(taskNodeModel.isEndway());
					oldNode.setExternal(taskNodeModel.isExternal());
					oldNode.setGuard(taskNodeModel.getGuard());
					oldNode.setJoinParam(taskNodeModel.getJoinParam());
					oldNode.setJoinType(taskNodeModel.getJoinType());
					oldNode.setStart(taskNodeModel.isStart());
					oldNode.setType(taskNodeModel.getType());
					oldNode.setProcessDefinition(taskNodeModel.getProcessDefinition());
					oldNode.setZone(zone);
					nodeBO.update(oldNode.getUuid(), oldNode);
					// Arcs are looked up under the incoming node name. A node with no entry passes
					// null, which buildTaskNodeArc treats as empty, so all of that node's stored
					// arcs are removed.
					buildTaskNodeArc(oldNode, arcs.get(taskNodeModel.getNodeName()), zone);
				}
			}
		}
		// Nodes left in the map were not in the new list and are removed by uuid; no arc call is
		// made for them here.
		for (String nodeName : oldNodes.keySet()) {
			TaskNodeModel oldNode = oldNodes.get(nodeName);
			nodeBO.remove(oldNode.getUuid());
		}
	}

	// Synchronises the stored arcs of a task node with the given arcs; stored arcs not in the list are removed.
	private void buildTaskNodeArc(TaskNodeModel taskNode, List<ArcConditionModel> arcs, String zone) {
		// Stored arcs are keyed by target, and each incoming target is taken out of the map, so
		// what remains are targets no longer listed.
		Map<String, ArcConditionModel> oldArcs = getTaskArcs(taskNode.getUuid());
		if (!CollectionUtils.isEmpty(arcs)) {
			for (ArcConditionModel arcConditionModel : arcs) {
				oldArcs.remove(arcConditionModel.getArcTo());
				// The graph and node uuids must be set before the lookup, because loadByName is
				// called with getTaskActorUUID.
				arcConditionModel.setGraphProcessUUID(taskNode.getGraphProcessUUID());
				arcConditionModel.setTaskActorUUID(taskNode.getUuid());
				ArcConditionModel oldArc = arcBO.loadByName(arcConditionModel.getTaskActorUUID(), arcConditionModel.getArcTo(), null);
				if (oldArc == null) {
					arcBO.addContext(arcConditionModel, "");
				} else {
					// On an existing arc only the external flag, source and name are updated; the
					// other incoming fields are not copied.
					oldArc.setArcExternal(arcConditionModel.getArcExternal());
					oldArc.setArcFrom(arcConditionModel.getArcFrom());
					oldArc.setArcName(arcConditionModel.getArcName());
					arcBO.update(oldArc.getUuid(), oldArc);
				}
			}
		}
		for (String arcTo : oldArcs.keySet()) {
			// Stale arcs are removed by node uuid and target, not by arc uuid.
			arcBO.removeByArcTo(taskNode.getUuid(), arcTo);
		}
	}

	/**
	 * Returns a mutable map from node name to stored node. A null result or a zero total gives an
	 * empty map, and with duplicate names the last node wins.
	 */
	private Map<String, TaskNodeModel> getTaskNodes(String graphUUID) throws WebOSBOException {
		Map<String, TaskNodeModel> oldNodes = new HashMap<>();
		SearchDTO<TaskNodeModel> taskNodeDTO = nodeBO.queryByGraph(graphUUID, null);
		if (taskNodeDTO != null && taskNodeDTO.getTotal() > 0) {
			for (TaskNodeModel model : taskNodeDTO.getItems()) {
				oldNodes.put(model.getNodeName(), model);
			}
		}
		return oldNodes;
	}

	/**
	 * Same as getTaskNodes but keyed by arc target, for the arcs leaving one task node.
	 */
	private Map<String, ArcConditionModel> getTaskArcs(String taskUUID) throws WebOSBOException {
		Map<String, ArcConditionModel> oldArcs = new HashMap<>();
		SearchDTO<ArcConditionModel> taskArcDTO = arcBO.queryByTask(taskUUID);
		if (taskArcDTO != null && taskArcDTO.getTotal() > 0) {
			for (ArcConditionModel model : taskArcDTO.getItems()) {
				oldArcs.put(model.getArcTo(), model);
			}
		}
		return oldArcs;
	}

}
