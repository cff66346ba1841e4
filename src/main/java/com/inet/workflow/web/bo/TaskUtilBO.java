/*
 * Checks a user's rights against actor mappings before acting on workflow tasks: listing open
 * tasks, executing a task through a new WorkflowEngine, and backtracking a completed task. Each
 * failed check logs and throws WebOSBOException; in taskExecute and taskBacktrack it also records
 * a ViolationDTO on the calling action. Backtracking reopens the task and pushes a
 * NodeBacktrackMessage naming the backtracked tasks.
 */
package com.inet.workflow.web.bo;

import com.inet.workflow.web.WorkflowEngine;
import com.inet.workflow.web.data.TaskNote;
import com.inet.workflow.web.data.TaskState;
import com.inet.workflow.web.data.VariableProxy;
import com.inet.workflow.web.event.NodeBacktrackMessage;
import com.inet.workflow.web.model.ActorMapModel;
import com.inet.workflow.web.model.TaskModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("WFTaskUtilBO")
public class TaskUtilBO {
	private final static Logger logger = LoggerFactory.getLogger(TaskUtilBO.class);
	
	@Inject
	private TaskBO taskBO;
	
	@Inject
	private ActorMapBO actorMapBO;
	
	/**
	 * Fails when the user maps to no actor in the zone and context; otherwise TaskBO returns the
	 * graph's open tasks for those actors, with singleNode passed through.
	 */
	public SearchDTO<TaskModel> openTaskAvailable(String zone, String context, String graphUUID, String userID, boolean singleNode) throws WebOSBOException {
		List<String> actors = actorMapBO.actorByUsername(zone, context, userID);
		if(CollectionUtils.isEmpty(actors)) {
			// Logs the current principal, which is not necessarily userID.
			logger.error("No rights for this {} user", SecurityUtil.getPrincipal());
			throw new WebOSBOException("Bad request!");
		}
		
		logger.debug("The graph ID is : {}", graphUUID);
		
		return taskBO.openByActor(graphUUID, zone, context, singleNode, actors);
	}
	
	/**
	 * Authorisation uses the task's own zone and context: the user passes if any of their mapped
	 * actors appears in the task's actors. For example, a user mapped to actors A then B, against
	 * a task listing B, passes at the second mapping.
	 */
	public TaskModel taskExecute(AbstractBaseAction action, String taskID, String decision, String note, String userCode, String userName, Map<String, VariableProxy> proxies) throws WebOSBOException {
		TaskModel taskModel = taskBO.load(taskID);
		if(taskModel == null) {
			logger.error("The task ID {} is not found!", taskID);
			action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		
		SearchDTO<ActorMapModel> actorMaps = actorMapBO.queryByUsername(taskModel.getZone(), taskModel.getContext(), userCode);
		if(actorMaps == null || actorMaps.getTotal() <= 0) {
			logger.error("The task ID {} is not matched with your request!", taskID);
			action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		
		boolean actorCheck = false;
		for(ActorMapModel mo : actorMaps.getItems()) {
			if(taskModel.getActors().contains(mo.getActor())) {
				actorCheck = true;
				break;
			}
		}
		if(!actorCheck) {
			logger.error("The task ID {} is not matched with your request!", taskID);
			action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		
		/* engine */
		WorkflowEngine engineEx = new WorkflowEngine();
		try {
			engineEx.init(action.getSiteID(), taskModel.getZone(), taskModel.getContext(), taskModel.getProcessUUID(), userCode, userName, false);
		}
		catch (Throwable e) {
			logger.error("Fail to start task {}. {}", taskModel.getName(), e);
			action.getViolation().add(new ViolationDTO("ENGINE", "ENGINE", 1, "ENGINE_FAIL"));
			throw new WebOSBOException("Throwable", e);
		}
		
		// A note is attached only when non-empty text is given, stamped with the current time in
		// milliseconds.
		TaskNote taskNote = null;
		if(StringUtils.hasLength(note)) {
			taskNote = new TaskNote();
			taskNote.setNote(note);
			taskNote.setNoteTime(new Date().getTime());
			taskNote.setUserCode(userCode);
			taskNote.setUserName(userName);
		}		
		engineEx.taskExecute(taskID, taskModel.getTaskUUID(), taskNote, proxies, decision);
			
		// Returns the model as loaded before execution, not a reloaded copy.
		return taskModel;
	}
	
	/**
	 * The task must have been completed by the given completor, and no task may have been
	 * completed after it.
	 */
	public TaskModel taskBacktrack(AbstractBaseAction action, String taskID, String completor) throws WebOSBOException {
		TaskModel taskModel = taskBO.loadCompletor(taskID, completor);
		if(taskModel == null) {
			logger.error("The task ID {} is not found!", taskID);
			action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		
		if(taskBO.completedAfterTask(taskModel.getUuid())) {
			logger.error("The task ID {} is not backtrack with your request!", taskID);
			action.getViolation().add(new ViolationDTO("BACKTRACK", "BACKTRACK", 1, "BACKTRACK_INVALIDATE"));
			throw new WebOSBOException("Bad request!");			
		}
		
		// Reopening happens only when TaskBO reports tasks backtracked from this one; otherwise
		// the task is returned unchanged.
		SearchDTO<TaskModel> backtrackedTasks = taskBO.backtrackByCompletedTask(taskModel.getUuid());
		if(backtrackedTasks != null && backtrackedTasks.getTotal() > 0) {
			// Clearing the completion fields returns the task to an open, never-completed state so
			// it can be executed again.
			taskModel.setStatus(TaskState.Open.name());
			taskModel.setCompleted(0l);
			taskModel.setCompletor("");
			taskModel.setDecision("");
			taskModel.setTimeLate(0l);
			taskBO.update(taskModel.getUuid(), taskModel);
			
			// The message carries the graph ID and the UUID of each backtracked task.
			NodeBacktrackMessage msg = new NodeBacktrackMessage();
			msg.setGraphID(taskModel.getGraphUUID());
			for(TaskModel objectModel : backtrackedTasks.getItems())
				msg.getTasks().add(objectModel.getUuid());
			PushEventBO pushBO = WebContext.INSTANCE.cache().getBean(PushEventBO.class);
			pushBO.message(msg);
		}
		return taskModel;
	}
}
