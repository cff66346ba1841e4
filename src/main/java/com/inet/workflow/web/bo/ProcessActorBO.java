/*
 * Records which workflow graphs can be started in a zone and context, and by whom, in the
 * "icloudworkflow-graph-process-actor" collection. Each record links a graph uuid to a zone and
 * context and copies the graph's name and brief from GraphProcessBO. It either sets userAllowed,
 * opening the graph to everyone, or lists actor names. Lookups resolve a user's actors through
 * ActorMapBO and match records where userAllowed is true or the actors field overlaps that list.
 * add and update first look for an existing record for the zone, context and graph, and reuse it
 * instead of creating another.
 */
package com.inet.workflow.web.bo;

import com.inet.workflow.web.ProcessConstant;
import com.inet.workflow.web.model.ActorMapModel;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.workflow.web.model.ProcessActorModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ProcessActorBO class implements ProcessActor Business Object and it extends MagicContentBO class.
 *
 */
@Named("WFProcessActorBO")
public class ProcessActorBO extends MagicContentBO<ProcessActorModel> {

	private static final Logger logger = LoggerFactory.getLogger(ProcessActorBO.class);

	/**
	 * Turns a user name, or a whole context, into the actor names matched against the actors
	 * field.
	 */
	@Inject
	private ActorMapBO actorMapBO;

	/**
	 * Supplies the graph's name and brief when a record is created, and its absence stops
	 * creation.
	 */
	@Inject
	private GraphProcessBO graphBO;

	@Inject
	protected ProcessActorBO(@ContentContext(context = "WFLContext") MagicContentBF bf) {
		super(bf, "icloudworkflow-graph-process-actor");
	}

	/**
	 * Returns the existing record's uuid unchanged when one exists, and null when the graph cannot
	 * be loaded. Otherwise it defaults the service URI and copies the graph's name and brief.
	 * userAllowed is forced true only when actors is empty; otherwise it is left as given.
	 */
	@Override
	public String add(ProcessActorModel dataModel) throws WebOSBOException {
		ProcessActorModel actorModel = loadByProcess(dataModel.getZone(), dataModel.getContext(), dataModel.getGraphProcessUUID());
		if (actorModel == null) {
			GraphProcessModel graphModel = graphBO.load(dataModel.getGraphProcessUUID());
			if (graphModel != null) {
				if (!StringUtils.hasLength(dataModel.getServiceUri())) {
					dataModel.setServiceUri(ProcessConstant.WORKFLOW_PROCESS_START);
				}
				dataModel.setName(graphModel.getName());
				dataModel.setBrief(graphModel.getBrief());
				if (CollectionUtils.isEmpty(dataModel.getActors())) {
					dataModel.setUserAllowed(true);
				}
				return super.add(dataModel);
			}
		} else {
			return actorModel.getUuid();
		}
		return null;
	}

	/**
	 * Creates or updates the record for zone, context and graph, and returns it, or null when
	 * neither the record nor the graph exists. Unlike add, a non-empty actor list here always sets
	 * userAllowed to false.
	 */
	public ProcessActorModel update(String zone, String context, String graphProcessUUID, String serviceUri, List<String> actors) throws WebOSBOException {
		logger.debug("Find ProcesActor from site {} and graph {}", zone, graphProcessUUID);
		ProcessActorModel actorModel = loadByProcess(zone, context, graphProcessUUID);
		if (actorModel == null) {
			GraphProcessModel graphModel = graphBO.load(graphProcessUUID);
			logger.debug("Load graph {} data {}", graphProcessUUID, graphModel);
			if (graphModel != null) {
				actorModel = new ProcessActorModel();
				if (!StringUtils.hasLength(serviceUri)) {
					serviceUri = ProcessConstant.WORKFLOW_PROCESS_START;
				}
				actorModel.setServiceUri(serviceUri);
				actorModel.setZone(zone);
				actorModel.setContext(context);
				actorModel.setGraphProcessUUID(graphProcessUUID);
				actorModel.setName(graphModel.getName());
				actorModel.setBrief(graphModel.getBrief());
				if (CollectionUtils.isEmpty(actors)) {
					actorModel.setUserAllowed(true);
					actorModel.setActors(new ArrayList<>());
				} else {
					actorModel.setActors(actors);
					actorModel.setUserAllowed(false);
				}
				// The stored uuid is put on the returned model so the caller can refer to the new
				// record.
				actorModel.setUuid(super.add(actorModel));
			}
		} else {
			// On an existing record the service URI is replaced only when a non-empty one is
			// given, while actors and userAllowed are always rewritten.
			if (StringUtils.hasLength(serviceUri)) {
				actorModel.setServiceUri(serviceUri);
			}
			if (CollectionUtils.isEmpty(actors)) {
				actorModel.setUserAllowed(true);
				actorModel.setActors(new ArrayList<>());
			} else {
				actorModel.setActors(actors);
				actorModel.setUserAllowed(false);
			}
			super.update(actorModel.getUuid(), actorModel);
		}
		return actorModel;
	}

	/**
	 * Returns the removed record, or null when none matched, so the caller can tell whether
	 * anything was detached.
	 */
	public ProcessActorModel detach(String zone, String context, String graphProcessUUID) throws WebOSBOException {
		ProcessActorModel actorModel = loadByProcess(zone, context, graphProcessUUID);
		if (actorModel != null) {
			super.remove(actorModel.getUuid());
		}
		return actorModel;
	}

	public ProcessActorModel loadByProcess(String zones, String context, String graphProcessUUID) throws WebOSBOException {
		return load(new QueryImpl()
				.field("graphProcessUUID").equal(graphProcessUUID)
				.field("context").equal(context)
				.field("zone").in(CollectionUtils.asList(zones.split(","))));
	}

	/**
	 * Example: a user mapped to actors "clerk" and "manager" matches records open to everyone,
	 * plus those whose actors include either name.
	 */
	public SearchDTO<ProcessActorModel> queryByUser(String zones, String context, String userName) throws WebOSBOException {
		SearchDTO<ActorMapModel> actorSearchDTO = actorMapBO.queryByUsername(zones, context, userName);
		List<String> actors = new ArrayList<>();
		if (actorSearchDTO != null && actorSearchDTO.getTotal() > 0) {
			for (ActorMapModel model : actorSearchDTO.getItems()) {
				actors.add(model.getActor());
			}
		}
		Query query = new QueryImpl()
				.field("context").equal(context)
				.field("zone").in(CollectionUtils.asList(zones.split(",")));
		// An empty actor list is never put into an "in" filter; with no actors, only records with
		// userAllowed true match.
		if (actors.size() > 0) {
			query.and(query.or(query.criteria("userAllowed").equal(true)
					, query.criteria("actors").in(actors)));
		} else {
			query.field("userAllowed").equal(true);
		}
		return query((QueryImpl) query);
	}

	/**
	 * Same filter as queryByUser, but the actor list is every actor defined in the context rather
	 * than one user's.
	 */
	public SearchDTO<ProcessActorModel> queryByContext(String zones, String context) throws WebOSBOException {
		Query query = new QueryImpl()
				.field("context").equal(context)
				.field("zone").in(CollectionUtils.asList(zones.split(",")));
		List<String> actors = actorMapBO.actorsInContext(zones, context);
		if (CollectionUtils.isEmpty(actors)) {
			query.field("userAllowed").equal(true);
		} else {
			query.and(query.or(query.criteria("userAllowed").equal(true)
					, query.criteria("actors").in(actors)));
		}
		return query((QueryImpl) query);
	}

	/**
	 * Uses the queryByContext filter and returns only the distinct graphProcessUUID values.
	 */
	public List<String> processIDByContext(String zones, String context) throws WebOSBOException {
		Query query = new QueryImpl()
				.field("context").equal(context)
				.field("zone").in(CollectionUtils.asList(zones.split(",")));
		List<String> actors = actorMapBO.actorsInContext(zones, context);
		if (CollectionUtils.isEmpty(actors)) {
			query.field("userAllowed").equal(true);
		} else {
			query.and(query.or(query.criteria("userAllowed").equal(true)
					, query.criteria("actors").in(actors)));
		}
		return distinct("graphProcessUUID", (QueryImpl) query);
	}

	public SearchDTO<ProcessActorModel> queryGraphIDByUser(String zones, String context, String userName) throws WebOSBOException {
		List<String> actors = new ArrayList<>();
		SearchDTO<ActorMapModel> actorSearchDTO = actorMapBO.queryByUsername(zones, context, userName);
		if (actorSearchDTO != null && actorSearchDTO.getTotal() > 0) {
			for (ActorMapModel model : actorSearchDTO.getItems()) {
				actors.add(model.getActor());
			}
		}
		return queryGraphIDByActors(zones, context, actors);
	}

	/**
	 * Asks for only graphProcessUUID, name and brief, grouped with FIRST, under the same
	 * userAllowed or actors rule as the other lookups.
	 */
	public SearchDTO<ProcessActorModel> queryGraphIDByActors(String zones, String context, List<String> actors) throws WebOSBOException {
		Query query = new QueryImpl()
				.field("context").equal(context)
				.field("zone").in(CollectionUtils.asList(zones.split(",")))
				.projection("graphProcessUUID", "name", "brief")
				.group(GroupOperator.FIRST, "graphProcessUUID", "name", "brief");
		if (CollectionUtils.isEmpty(actors)) {
			query.field("userAllowed").equal(true);
		} else {
			query.and(query.or(query.criteria("userAllowed").equal(true)
					, query.criteria("actors").in(actors)));
		}
		return super.query((QueryImpl) query);
	}

	/**
	 * True when at least one record for this graph matches the user's actors or is open to
	 * everyone. A user with no actors is matched only by userAllowed.
	 */
	public boolean enabled(String zones, String context, String graphUUID, String userName) throws WebOSBOException {
		List<String> actors = new ArrayList<>();
		SearchDTO<ActorMapModel> actorSearchDTO = actorMapBO.queryByUsername(zones, context, userName);
		if (actorSearchDTO != null && actorSearchDTO.getTotal() > 0) {
			for (ActorMapModel model : actorSearchDTO.getItems()) {
				actors.add(model.getActor());
			}
		}
		Query query = new QueryImpl()
				.field("graphProcessUUID").equal(graphUUID)
				.field("context").equal(context)
				.field("zone").in(CollectionUtils.asList(zones.split(",")));
		if (actors.size() > 0) {
			query.and(query.or(query.criteria("userAllowed").equal(true)
					, query.criteria("actors").in(actors)));
		} else {
			query.field("userAllowed").equal(true);
		}
		return count((QueryImpl) query) > 0;

	}

	@Override
	protected Class<ProcessActorModel> getClassConvetor() {
		return ProcessActorModel.class;
	}
}
