/*
 * Stores the tasks of workflow process instances and answers the lookups and counts that reports
 * need about them. Most methods scope by context and by zone. Zone is a comma-separated list
 * matched with in, so zone must not be null or split throws a NullPointerException. add acts as an
 * upsert against the open task with the same process, zone, context, external and name, while
 * update and complete stamp the completion time. The countByStatus and countLateByStatus overloads
 * differ only in whether they also filter on actors, on applyToService, or both. Each report
 * overload combines one matching pair into open, late open, completed and late completed totals.
 */
package com.inet.workflow.web.bo;

import com.inet.workflow.web.data.TaskNote;
import com.inet.workflow.web.data.TaskState;
import com.inet.workflow.web.data.TaskStatusReportDTO;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("WFTaskBO")
public class TaskBO extends MagicContentBO<TaskModel> implements BeanInitiateInvoke {

	/**
	 * Static, filled once in the static block below and shared by every instance. It is handed to
	 * the base class through childrenConvertMap so that the notes field maps to TaskNote.
	 */
	static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();

	static {
		TaskBO.childrenConvert.put("notes", TaskNote.class);
	}

	/**
	 * Bound to the WFLContext content context and to the task store name passed to the base class.
	 */
	@Inject
	protected TaskBO(@ContentContext(context = "WFLContext") MagicContentBF bf) {
		super(bf, "icloudworkflow-graph-process-instance-task");
	}

	@Override
	public String add(TaskModel entity) throws WebOSBOException {
		// A created time of zero or less counts as unset and is stamped with the current time; a
		// positive value from the caller is kept.
		if (entity.getCreated() <= 0) {
			entity.setCreated(new Date().getTime());
		}
		// Only a Completed task gets a completion stamp, and only when it has none of its own.
		if (TaskState.Completed.name().equals(entity.getStatus()) && entity.getCompleted() <= 0) {
			entity.setCompleted(System.currentTimeMillis());
		}
		// Looks for the open task with the same processUUID, zone, context, external and name. A
		// null zone fails here because it is split on commas.
		TaskModel taskModel = this.loadOpenTask(entity.getProcessUUID(), entity.getZone(), entity.getContext(), entity.getExternal(),
				entity.getName());
		if (taskModel == null) {
			return super.add(entity);
		}
		// An open match is updated from the new entity under its own uuid, so adding the same step
		// twice yields one record. For example, adding a Completed entity while that step is open
		// completes the existing task instead of creating a second one.
		super.update(taskModel.getUuid(), entity);
		return taskModel.getUuid();
	}

	@Override
	public void update(String id, TaskModel entity) throws WebOSBOException {
		// The same completion stamp as in add, so a task moved to Completed through update also
		// gets a time.
		if (TaskState.Completed.name().equals(entity.getStatus()) && entity.getCompleted() <= 0) {
			entity.setCompleted(System.currentTimeMillis());
		}
		super.update(id, entity);
	}

	public void removeByProcess(String processUUID, String zone, String context) throws WebOSBOException {
		// Deletes every task of the process in the given context and zones, whatever its status.
		super.remove(new QueryImpl() //
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("processUUID").equal(processUUID));
	}

	/**
	 * True when the task exists and at least one of actors is among its actors. An unknown id or
	 * no shared actor gives false.
	 */
	public boolean enabledByActors(String id, List<String> actors) throws WebOSBOException {
		return super.count(new QueryImpl() //
				.field("_id").equal(BaseDBStore.getId(id)) //
				.field("actors").in(actors)) > 0 ? true : false;
	}

	/**
	 * Matches only when the task is Completed and was completed by exactly this completor.
	 */
	public TaskModel loadCompletor(String id, String completor) throws WebOSBOException {
		return super.load(new QueryImpl() //
				.field("_id").equal(BaseDBStore.getId(id)) //
				.field("completor").equal(completor) //
				.field("status").equal(TaskState.Completed.name()));
	}

	public SearchDTO<TaskModel> queryCompletor(String processUUID, String zone, String context, String completor) throws WebOSBOException {
		return super.query(new QueryImpl() //
				.field("processUUID").equal(processUUID) //
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("status").equal(TaskState.Completed.name()) //
				.field("completor").equal(completor));
	}

	/**
	 * Tells whether any Completed task names taskId in its completedTaskID.
	 */
	public boolean completedAfterTask(String taskId) throws WebOSBOException {
		return super.count(new QueryImpl() //
				.field("completedTaskID").equal(taskId) //
				.field("status").equal(TaskState.Completed.name())) > 0 ? true : false;
	}

	/**
	 * Open tasks whose completedTaskID equals completedTaskId are read and then deleted with the
	 * same query. The list read before deletion is returned, so the caller still sees what was
	 * removed.
	 */
	public SearchDTO<TaskModel> backtrackByCompletedTask(String completedTaskId) throws WebOSBOException {
		Query q = new QueryImpl() //
				.field("completedTaskID").equal(completedTaskId) //
				.field("status").equal(TaskState.Open.name());
		SearchDTO<TaskModel> dto = super.query((QueryImpl) q);
		// The delete runs only when at least one task was found; a null result or a total of zero
		// skips it.
		if (dto != null && dto.getTotal() > 0) {// XXX 数据不太安全
			super.remove((QueryImpl) q);
		}
		return dto;
	}

	/**
	 * add relies on this lookup to choose between insert and update, so changing its fields
	 * changes which tasks get merged.
	 */
	public TaskModel loadOpenTask(String processUUID, String zone, String context, String external, String name)
			throws WebOSBOException {
		return super.load(new QueryImpl() //
				.field("processUUID").equal(processUUID) //
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("name").equal(name) //
				.field("status").equal(TaskState.Open.name()) //
				.field("external").equal(external));
	}

	/**
	 * Unlike loadOpenTask this ignores status and only takes tasks created at or after created.
	 * With tasks created at 100 and 200 and created = 150, only the one at 200 can match.
	 */
	public TaskModel loadNextTask(String processUUID, String zone, String context, String external, String name, long created)
			throws WebOSBOException {
		Query q = new QueryImpl() //
				.field("processUUID").equal(processUUID) //
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("name").equal(name) //
				.field("external").equal(external) //
				.field("created").greaterThanOrEq(created);
		// Results are ordered on created and the first item is returned, or null when the query
		// gives nothing.
		q.order("created");
		SearchDTO<TaskModel> dto = super.query((QueryImpl) q);
		return dto != null && dto.getTotal() > 0 ? dto.getItems().get(0) : null;
	}

	public TaskModel loadCompleted(String id) throws WebOSBOException {
		return super.load(new QueryImpl() //
				.field("status").equal(TaskState.Completed.name()) //
				.field("_id").equal(BaseDBStore.getId(id)));
	}

	/**
	 * Returns the task only while it is Open and one of actors is assigned to it.
	 */
	public TaskModel loadOpen(String id, List<String> actors) throws WebOSBOException {
		return super.load(new QueryImpl() //
				.field("status").equal(TaskState.Open.name()) //
				.field("_id").equal(BaseDBStore.getId(id)) //
				.field("actors").in(actors));
	}

	/**
	 * Open or any other status, counted for the given actors in the context and zones.
	 */
	public long countByStatus(String zone, String context, List<String> actors, String status) throws WebOSBOException {
		return super.count(new QueryImpl() //
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("status").equal(status) //
				.field("actors").in(actors));
	}

	/**
	 * Late means an unfinished task whose deadline is set and already past, or a finished task
	 * with a positive timeLate. With expiredTask 1000 at time 5000 and completed 0 the task
	 * counts; expiredTask 0 never counts while open; completed with timeLate 500 counts, timeLate
	 * -200 does not. The current time is read when the query is built.
	 */
	public long countLateByStatus(String zone, String context, List<String> actors, String status) throws WebOSBOException {
		com.inet.xportal.xdb.query.Query q = new QueryImpl() //
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("status").equal(status) //
				.field("actors").in(actors);

		// completed <= 0 && 0 < expiredTask<系统时间
		// || completed > 0 && timeLate>0

		q.and(q.or(//
				q.and(//
						q.criteria("completed").lessThanOrEq(0), //
						q.criteria("expiredTask").greaterThan(0), //
						q.criteria("expiredTask").lessThan(new Date().getTime())//
				), //
				q.and(//
						q.criteria("completed").greaterThan(0), //
						q.criteria("timeLate").greaterThan(0)//
				)));

		return super.count((QueryImpl) q);
	}

	/**
	 * Like the actors overload above, plus an exact match on applyToService.
	 */
	public long countByStatus(String zone, String context, List<String> actors, String applyToService, String status)
			throws WebOSBOException {
		return super.count(new QueryImpl() //
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("applyToService").equal(applyToService) //
				.field("status").equal(status) //
				.field("actors").in(actors));
	}

	/**
	 * Same lateness test as the actors overload, with applyToService also required to match.
	 */
	public long countLateByStatus(String zone, String context, List<String> actors, String applyToService, String status)
			throws WebOSBOException {
		com.inet.xportal.xdb.query.Query q = new QueryImpl() //
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("applyToService").equal(applyToService) //
				.field("status").equal(status) //
				.field("actors").in(actors);

		q.and(q.or(//
				q.and(//
						q.criteria("completed").lessThanOrEq(0), //
						q.criteria("expiredTask").greaterThan(0), //
						q.criteria("expiredTask").lessThan(new Date().getTime())//
				), //
				q.and(//
						q.criteria("completed").greaterThan(0), //
						q.criteria("timeLate").greaterThan(0)//
				)));

		return super.count((QueryImpl) q);
	}

	/**
	 * Counts across all actors; only context, zones and status filter.
	 */
	public long countByStatus(String zone, String context, String status) throws WebOSBOException {
		return super.count(new QueryImpl() //
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("status").equal(status));

	}

	/**
	 * Same lateness test, without any actor filter.
	 */
	public long countLateByStatus(String zone, String context, String status) throws WebOSBOException {
		com.inet.xportal.xdb.query.Query q = new QueryImpl() //
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("status").equal(status);

		q.and(q.or(//
				q.and(//
						q.criteria("completed").lessThanOrEq(0), //
						q.criteria("expiredTask").greaterThan(0), //
						q.criteria("expiredTask").lessThan(new Date().getTime())//
				), //
				q.and(//
						q.criteria("completed").greaterThan(0), //
						q.criteria("timeLate").greaterThan(0)//
				)));

		return super.count((QueryImpl) q);

	}

	/**
	 * No actor filter, but applyToService must match.
	 */
	public long countByStatus(String zone, String context, String applyToService, String status) throws WebOSBOException {
		return super.count(new QueryImpl() //
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("applyToService").equal(applyToService) //
				.field("status").equal(status));

	}

	/**
	 * Same lateness test, scoped to applyToService without an actor filter.
	 */
	public long countLateByStatus(String zone, String context, String applyToService, String status) throws WebOSBOException {
		com.inet.xportal.xdb.query.Query q = new QueryImpl() //
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("applyToService").equal(applyToService) //
				.field("status").equal(status);

		q.and(q.or(//
				q.and(//
						q.criteria("completed").lessThanOrEq(0), //
						q.criteria("expiredTask").greaterThan(0), //
						q.criteria("expiredTask").lessThan(new Date().getTime())//
				), //
				q.and(//
						q.criteria("completed").greaterThan(0), //
						q.criteria("timeLate").greaterThan(0)//
				)));

		return super.count((QueryImpl) q);

	}

	/**
	 * Four separate count queries fill the report, so totals can drift if tasks change between
	 * them. Each late count uses its plain count's filters plus the lateness test, so with
	 * unchanged data a late total never exceeds its plain total.
	 */
	public TaskStatusReportDTO report(String zone, String context) throws WebOSBOException {
		TaskStatusReportDTO dto = new TaskStatusReportDTO();
		dto.setOpenTask(this.countByStatus(zone, context, TaskState.Open.name()));
		dto.setLateOpenTask(this.countLateByStatus(zone, context, TaskState.Open.name()));

		dto.setCompletedTask(this.countByStatus(zone, context, TaskState.Completed.name()));
		dto.setLateCompletedTask(this.countLateByStatus(zone, context, TaskState.Completed.name()));
		return dto;
	}

	/**
	 * Same four totals, limited to one applyToService.
	 */
	public TaskStatusReportDTO report(String zone, String context, String applyToService) throws WebOSBOException {
		TaskStatusReportDTO dto = new TaskStatusReportDTO();
		dto.setOpenTask(this.countByStatus(zone, context, applyToService, TaskState.Open.name()));
		dto.setLateOpenTask(this.countLateByStatus(zone, context, applyToService, TaskState.Open.name()));

		dto.setCompletedTask(this.countByStatus(zone, context, applyToService, TaskState.Completed.name()));
		dto.setLateCompletedTask(this.countLateByStatus(zone, context, applyToService, TaskState.Completed.name()));
		return dto;
	}

	/**
	 * Same four totals, limited to tasks visible to any of actors.
	 */
	public TaskStatusReportDTO report(String zone, String context, List<String> actors) throws WebOSBOException {
		TaskStatusReportDTO dto = new TaskStatusReportDTO();
		dto.setOpenTask(this.countByStatus(zone, context, actors, TaskState.Open.name()));
		dto.setLateOpenTask(this.countLateByStatus(zone, context, actors, TaskState.Open.name()));

		dto.setCompletedTask(this.countByStatus(zone, context, actors, TaskState.Completed.name()));
		dto.setLateCompletedTask(this.countLateByStatus(zone, context, actors, TaskState.Completed.name()));
		return dto;
	}

	/**
	 * Same four totals, limited by both actors and applyToService.
	 */
	public TaskStatusReportDTO report(String zone, String context, List<String> actors, String applyToService)
			throws WebOSBOException {
		TaskStatusReportDTO dto = new TaskStatusReportDTO();
		dto.setOpenTask(this.countByStatus(zone, context, actors, applyToService, TaskState.Open.name()));
		dto.setLateOpenTask(this.countLateByStatus(zone, context, actors, applyToService, TaskState.Open.name()));

		dto.setCompletedTask(this.countByStatus(zone, context, actors, applyToService, TaskState.Completed.name()));
		dto.setLateCompletedTask(this.countLateByStatus(zone, context, actors, applyToService, TaskState.Completed.name()));
		return dto;
	}

	/**
	 * An unknown id is silently ignored. timeLate is completed minus expiredTask: with a deadline
	 * of 1000 and completion at 1500 it is 500; completion at 800 gives -200, which the late
	 * counts do not treat as late. With no deadline (<= 0), timeLate is left as it was.
	 *
	 * @return the task as stored, or null for an unknown id
	 */
	public TaskModel complete(String id, String decision, String completor) throws WebOSBOException {
		TaskModel model = super.load(id);
		if (model != null) {
			model.setStatus(TaskState.Completed.name());
			// The completion time is always reset to now here, even if one was set before, unlike
			// add and update, which only fill an unset value.
			model.setCompleted(new Date().getTime());
			model.setDecision(decision);
			model.setCompletor(completor);
			if (model.getExpiredTask() > 0) {
				model.setTimeLate(model.getCompleted() - model.getExpiredTask());
			}

			// The whole loaded model, with the changed fields, is written back under the same id.
			super.update(id, model);
		}
		return model;
	}

	public void rejectedAllTasks(String processUUID, String zone, String context) throws WebOSBOException {
		// Only tasks still Open are switched to Rejected; Completed and other tasks of the process
		// keep their status.
		UpdateImpl u = new UpdateImpl().set("status", TaskState.Rejected.name());
		super.update(u, new QueryImpl() //
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("processUUID").equal(processUUID) //
				.field("status").equal(TaskState.Open.name()));
	}

	/**
	 * All tasks of the process in the context and zones, in any status.
	 */
	public SearchDTO<TaskModel> query(String zone, String context, String processUUID) throws WebOSBOException {
		return super.query(new QueryImpl() //
				.field("processUUID").equal(processUUID) //
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))));
	}

	public SearchDTO<TaskModel> open(String zone, String context, String processUUID) throws WebOSBOException {
		return super.query(new QueryImpl() //
				.field("processUUID").equal(processUUID) //
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("status").equal(TaskState.Open.name()));
	}

	/**
	 * Only Completed tasks of the process, ordered on created.
	 */
	public SearchDTO<TaskModel> completed(String zone, String context, String processUUID) throws WebOSBOException {
		Query q = new QueryImpl() //
				.field("processUUID").equal(processUUID) //
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("status").equal(TaskState.Completed.name());
		q.order("created");
		return super.query((QueryImpl) q);
	}

	/**
	 * Open tasks visible to any of actors. graphUUID narrows the result to one graph only when it
	 * is non-empty. timeOut keeps only tasks whose deadline is set and before now, so a task with
	 * expiredTask 0 is never returned while timeOut is on.
	 */
	public SearchDTO<TaskModel> openByActor(String graphUUID, String zone, String context, boolean timeOut,
			List<String> actors) throws WebOSBOException {
		// @see 状态 || 身份 || 超时
		Query q = new QueryImpl()//
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("status").equal(TaskState.Open.name())//
				.field("actors").in(actors);
		if (StringUtils.hasLength(graphUUID)) {
			q.field("graphUUID").equal(graphUUID);
		}
		if (timeOut) {
			Calendar now = Calendar.getInstance();
			q.and(//
					q.criteria("expiredTask").greaterThan(0), //
					q.criteria("expiredTask").lessThan(now.getTimeInMillis())//
			);
		}

		return super.query((QueryImpl) q);
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	public List<String> openIDByActor(String graphUUID, String zone, String context, boolean timeOut, List<String> actors)
			throws WebOSBOException {
		// Same filter as openByActor, but returns the base distinct result on it as strings
		// instead of full models.
		Query q = new QueryImpl()//
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("status").equal(TaskState.Open.name())//
				.field("actors").in(actors);
		if (StringUtils.hasLength(graphUUID)) {
			q.field("graphUUID").equal(graphUUID);
		}
		if (timeOut) {
			Calendar now = Calendar.getInstance();
			q.and(//
					q.criteria("expiredTask").greaterThan(0), //
					q.criteria("expiredTask").lessThan(now.getTimeInMillis())//
			);
		}
		return super.distinct((QueryImpl) q);
	}

	/**
	 * Rejected and Cancelled tasks are both returned here.
	 */
	public SearchDTO<TaskModel> canceledByActor(String zone, String context, List<String> actors) throws WebOSBOException {
		return super.query(new QueryImpl() //
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("status").in(CollectionUtils.asList(TaskState.Rejected.name(), TaskState.Cancelled.name()))//
				.field("actors").in(actors));
	}

	/**
	 * status must not be null, since status.name() is called while building the query.
	 */
	public SearchDTO<TaskModel> query(String zone, String context, List<String> actors, TaskState status) throws WebOSBOException {
		return super.query(new QueryImpl() //
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("status").equal(status.name())//
				.field("actors").in(actors));
	}

	/**
	 * Completed tasks visible to any of actors, in any graph.
	 */
	public SearchDTO<TaskModel> completedByActor(String zone, String context, List<String> actors) throws WebOSBOException {
		return super.query(new QueryImpl() //
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("status").equal(TaskState.Completed.name())//
				.field("actors").in(actors));
	}

	public SearchDTO<TaskModel> queryGraphByActor(String zone, String context, List<String> actors) throws WebOSBOException {

		Query q = new QueryImpl() //
				.field("context").equal(context) //
				.field("zone").in(CollectionUtils.asList(zone.split(","))) //
				.field("actors").in(actors);

		// Projects only graphUUID and groups on it with the FIRST operator, so the result works on
		// graph values rather than whole tasks.
		q.projection(new String[] { "graphUUID" });
		q.group(GroupOperator.FIRST, new String[] { "graphUUID" });

		return super.query((QueryImpl) q);
	}

	/**
	 * Tells the base class to convert stored records into TaskModel.
	 */
	@Override
	protected Class<TaskModel> getClassConvetor() {
		return TaskModel.class;
	}

	/**
	 * Hands the shared notes mapping to the base class.
	 */
	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		return TaskBO.childrenConvert;
	}

	@Override
	public void init() {
		// processUUID is indexed because the process-scoped lookups, add's open-task check among
		// them, filter on it.
		this.ensureIndex("processUUID");
	}
}
