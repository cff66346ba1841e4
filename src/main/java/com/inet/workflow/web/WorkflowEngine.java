package com.inet.workflow.web;

import com.googlecode.sarasvati.Arc;
import com.googlecode.sarasvati.GraphProcess;
import com.googlecode.sarasvati.NodeToken;
import com.googlecode.sarasvati.mem.MemEngine;
import com.googlecode.sarasvati.mem.MemGraph;
import com.googlecode.sarasvati.xml.XmlExternal;
import com.googlecode.sarasvati.xml.XmlProcessDefinition;
import com.inet.workflow.web.bo.ArcConditionBO;
import com.inet.workflow.web.bo.BigDataBO;
import com.inet.workflow.web.bo.GraphProcessBO;
import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.workflow.web.bo.ScriptTemplateBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.cache.WorkflowBizNodeManager;
import com.inet.workflow.web.cache.WorkflowBizRuleManager;
import com.inet.workflow.web.data.BusinessDataDTO;
import com.inet.workflow.web.data.RuleBizDTO;
import com.inet.workflow.web.data.TaskNote;
import com.inet.workflow.web.data.TaskState;
import com.inet.workflow.web.data.VariableProxy;
import com.inet.workflow.web.event.NodeStatusMessage;
import com.inet.workflow.web.model.ArcConditionModel;
import com.inet.workflow.web.model.BigDataModel;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.workflow.web.model.ProcessInstanceModel;
import com.inet.workflow.web.model.ScriptTemplate;
import com.inet.workflow.web.model.TaskModel;
import com.inet.workflow.web.node.WorkflowBusinessContext;
import com.inet.workflow.web.rule.RuleBusiness;
import com.inet.workflow.web.task.WorkflowTask;
import com.inet.workflow.web.util.BusinessUtil;
import com.inet.workflow.web.util.InputStreamLoader;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.util.ExpressionUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one process instance in memory and keeps its variables, its open tasks and the external
 * graph names it loaded.
 */
public final class WorkflowEngine extends MemEngine {

    private static final Logger logger = LoggerFactory.getLogger(WorkflowEngine.class);

    private final Map<String, String> externals = new HashMap<>();

    /**
     * A synchronized list, because it is scanned, searched and shrunk by index while tokens
     * advance.
     */
    private final List<WorkflowTask> tasks = new Vector<>();
    private GlobalVariable variable;

    private boolean reload = false;
    private TaskModel reloadTaskModel;
    private String graphProduction;
    private GraphProcess graphProcess = null;

    /**
     * Both beans are fetched when the engine is built, so the WebContext cache must be ready by
     * then.
     */
    private final ProcessInstanceBO processBO = WebContext.INSTANCE.cache().getBean(ProcessInstanceBO.class);
    private final TaskBO taskBO= WebContext.INSTANCE.cache().getBean(TaskBO.class);


    /**
     * @return <code>true</code> if Task is reloading into memory task list from database.
     */
    public boolean isReload() {
        return reload;
    }

    /**
     * Reloads the task into the memory.
     *
     * @param reload <code>true</code>, for a reloading.
     */
    public void setReload(boolean reload) {
        this.reload = reload;
    }

    /**
     * Gets a current executing task.
     *
     * @return a current executing task.
     */
    public TaskModel getReloadTaskModel() {
        return reloadTaskModel;
    }

    /**
     * Sets a current executing task.
     *
     * @param reloadTaskModel a task model.
     */
    public void setReloadTaskModel(TaskModel reloadTaskModel) {
        this.reloadTaskModel = reloadTaskModel;
    }


    /**
     * Gets variables.
     *
     * @return a variable model.
     */
    public GlobalVariable getVariable() {
        return variable;
    }

    /**
     * Sets variables.
     *
     * @param aVariable a variable.
     */
    public void setVariable(GlobalVariable aVariable) {
        variable = aVariable;
    }

    /**
     * The external refers the referenced process file.
     *
     * @return all external referenced.
     */
    public Map<String, String> getExternals() {
        return externals;
    }

    /**
     * A task is associated with a current process executing.
     *
     * @return all tasks of this process.
     */
    public List<WorkflowTask> getTasks() {
        return tasks;
    }

    /**
     * Loads data, process-variable, etc.
     *
     * @param site       a site ID.
     * @param zone       this context will be defined for workflow customization.
     * @param context    this context will be defined for workflow customization.
     * @param resourceID This reference will be used for virtual circle processing.
     * @param authorCode This author will be the one who initiated this process.
     * @param authorName Gives name of this author.
     * @return loaded process instance model.
     */
    public ProcessInstanceModel preload(String site, String zone, String context, String resourceID, String authorCode, String authorName) throws Exception {
        // The variables are set as ruleInit sets them, before the definition is loaded, because
        // external graphs are looked up in the variable's zone.
        ProcessInstanceModel model = ruleInit(site, zone, context, resourceID, authorCode, authorName);
        if (model != null) {
            logger.debug("processDefinition..");
            // The fresh list records business node types already registered, shared across all
            // external graphs of this definition.
            processDefinition(resourceID, model.getGraph(), true, new ArrayList<String>());
        }
        return model;
    }


    /**
     * Rule initialization, loading data, process-variable, etc.
     *
     * @param site       a site ID.
     * @param zone       this context will be defined for workflow customization.
     * @param context    this context will be defined for workflow customization.
     * @param resourceID This reference will be used for virtual circle processing.
     * @param authorCode This author will be the one who initiated this process.
     * @param authorName Gives name of this author.
     * @return loaded process instance model.
     * @throws UnsupportedEncodingException
     */
    public ProcessInstanceModel ruleInit(String site, String zone, String context, String resourceID, String authorCode, String authorName) throws UnsupportedEncodingException {
        // Same variable setup as preload, but no graph definition is loaded.
        ProcessInstanceModel model = processBO.load(resourceID);
        if (model != null) {
            GlobalVariable processVariable = new GlobalVariable(model.getVariables());
            processVariable.setProcess(resourceID);
            processVariable.setAuthor(authorCode);
            processVariable.setAuthorName(authorName);
            processVariable.setSite(site);
            processVariable.setZone(zone);
            processVariable.setContext(context);
            setVariable(processVariable);
        }
        return model;
    }

    /**
     * The workflow initialization will load all variables and parse them into a graph according to specified file.
     *
     * @param site       a site ID.
     * @param zone       this context will be defined for workflow customization.
     * @param context    this context will be defined for workflow customization.
     * @param resourceID This reference will be used for virtual circle processing.
     * @param authorCode This author will be the one who initiated this process.
     * @param authorName Gives name of this author.
     * @param start      Using True - for a new process run, discard old-executing tasks before reloading in case of an existing process instance.
     * @throws Exception An error may occur while processing.
     */
    public void init(String site, String zone, String context, String resourceID, String authorCode, String authorName, boolean start) throws Exception {
        logger.debug("preload..");
        ProcessInstanceModel model = preload(site, zone, context, resourceID, authorCode, authorName);

        logger.debug("graph data {} is preparing...", model);
        if (model != null) {

            // graphProduction is the name of the main graph, set during preload.
            MemGraph graph = getRepository().getLatestGraph(graphProduction);
            // Reload mode is on only when resuming an existing instance, that is, when start is
            // false.
            setReload(!start);
            logger.debug("start process...");
            graphProcess = startProcess(graph);
            logger.debug("reload all tasks ... isReload: {}, graphProcess executing: {}", isReload(), graphProcess.isExecuting());
            // Completed tasks are replayed only if the new graph process is still executing after
            // it starts.
            if (isReload() && graphProcess.isExecuting()) {
                taskReload(zone, context, resourceID);
            }
            setReload(false);
        }
    }

    /**
     * A terminated status of the process instance.
     *
     * @param rejected The process will be completed if having no decision from users - reject.
     */
    public void processCompleted(boolean rejected) {
        // When rejected is true, completion is forced without checking for open tasks, and the
        // message is marked as rejected.
        if (rejected || processEnd()) {
            logger.debug("Has no task to execute, process is completed");

            processBO.complete(getVariable().getProcess());
            NodeStatusMessage message = new NodeStatusMessage();
            message.setVariable(getVariable());
            message.setExecutorCode(getVariable().getAuthor());
            message.setExecutorName(getVariable().getAuthorName());
            message.setProcessUUID(getVariable().getProcess());
            message.setSiteID(getVariable().getSite());
            message.setZone(getVariable().getZone());
            message.setContext(getVariable().getContext());
            message.setProcessEnd(true);
            message.setRejected(rejected);
            // Broadcast out transition complete
            PushEventBO broadcastBO = WebContext.INSTANCE.cache().getBean(PushEventBO.class);
            broadcastBO.message(message);

        }
    }

    /**
     * @return <code>true</code> if process instance completed.
     */
    public boolean processEnd() {
        // The open-task check may query the database; graph completion is consulted only if open
        // tasks remain.
        return hasNoOpenTask() || graphProcess.isComplete();
    }

    /**
     * Checks if there is no open process in the in-memory task list.
     *
     * @return <code>true</code> if there is no Open task or completed tasks are in list.
     */
    private boolean hasNoOpenTask() {
        // An empty in-memory list counts as finished without querying the database.
        if (getTasks().isEmpty()) {
            return true;
        }
        // Any open task in memory
        for (WorkflowTask task : getTasks()) {
            if (task.getState().equals(TaskState.Open)) {
                return false;
            }
        }

        // The database is checked only when every in-memory task is closed, since open tasks may
        // exist that are not loaded in memory.
        SearchDTO<TaskModel> searchDTO = this.taskBO.open(getVariable().getZone(), getVariable().getContext(), getVariable().getProcess());
        if (searchDTO != null && searchDTO.getTotal() > 0) {
            return false;
        }
        return true;
    }

    /**
     * Checks if the task can be automatically executed.
     *
     * @param paginationDTO it is a conditional decision.
     * @return <code>true</code> if any arc has a condition.
     */
    public boolean decisionMakingEnabled(SearchDTO<ArcConditionModel> paginationDTO) {
        if (paginationDTO != null && paginationDTO.getTotal() > 0) {
            // If there is any conditional decision
            for (ArcConditionModel model : paginationDTO.getItems()) {
                if (StringUtils.hasLength(model.getCondition())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checking expression rules.
     *
     * @param task            A working task of this process instance.
     * @param paginationDTO   it is a paging conditional decision.
     * @param arcPriorities   it is a paging conditional decision.
     * @return Map of checking result, including ArcName as 'key' and Priority value as 'value'.
     */
    public Map<String, Integer> ruleEngine(TaskModel task, SearchDTO<ArcConditionModel> paginationDTO, Map<String, Integer> arcPriorities) {
        // Each arc maps to -1 (not taken), 0 or 1 (taken), or its priority when it is taken and
        // has a priority above 0.
        Map<String, Integer> outRule = new HashMap<>();
        if (paginationDTO != null && paginationDTO.getTotal() > 0) {
            Map<String, Object> variableMap = BusinessUtil.processVariableBuilder(getVariable());

            // Add multiple context
            if (WorkflowBizRuleManager.INSTANCE.rule().cacheSize() > 0) {
                for (String uuid : WorkflowBizRuleManager.INSTANCE.rule().getKeys()) {
                    logger.debug("Rule context: {}", uuid);

                    RuleBizDTO bizDTO = WorkflowBizRuleManager.INSTANCE.rule().getItem(uuid);
                    Object beanObj = WebContext.INSTANCE.cache().getBean(uuid, bizDTO.getBizclass());
                    if (beanObj != null && beanObj instanceof RuleBusiness) {
                        Object value = ((RuleBusiness) beanObj).execution(getVariable(), task);
                        logger.debug("Rule {} is executing: {}", uuid, value);
                        if (value != null) {
                            variableMap.put(bizDTO.getContext(), value);
                            logger.debug("Rule {} with data: {}", bizDTO.getContext(), value);
                        }

                    }
                }
            }


            // Evaluates the condition of each arc
            for (ArcConditionModel model : paginationDTO.getItems()) {
                // Machine decisions are legal by default
                int legal = task.isMachineDecision() ? 1 : 0;
                String expression = model.getCondition();
                logger.debug("Arc path {} with condition: {}", model.getArcName(), expression);
                try {
                    // A referenced script template replaces the condition
                    if (StringUtils.hasLength(model.getScriptTemplateID())) {
                        ScriptTemplateBO templateBO = WebContext.INSTANCE.cache().getBean(ScriptTemplateBO.class);
                        ScriptTemplate template = templateBO.load(model.getScriptTemplateID());
                        if (template != null) {
                            expression = template.getCondition();
                        }
                    }

                    if (StringUtils.hasLength(expression)) {
                        // Starts as not taken, so an expression that evaluates to null leaves the
                        // arc closed.
                        legal = -1;
                        Object result = ExpressionUtil.executeExpression(expression, variableMap);
                        logger.debug("Rule {} evaluated result : {}", expression, result);
                        if (result != null) {
                            // Arc priorities are recorded only for arcs whose expression is true,
                            // or for arcs with no expression.
                            legal = XParamUtils.getBoolean(result) ? 1 : -1;
                            // Sets the arc priority.
                            if (arcPriorities != null && legal == 1) {
                                arcPriorities.put(model.getArcName(), model.getPriority());
                            }
                        }
                    } else {
                        // Sets the arc priority without expression
                        if (arcPriorities != null) {
                            arcPriorities.put(model.getArcName(), model.getPriority());
                        }
                    }
                } catch (Throwable e) {
                    // Any failure, Errors included, closes this arc instead of stopping evaluation
                    // of the others.
                    legal = -1;
                    logger.debug("The condition {} is not executed.", expression, e);
                }
                // Recheck condition
                if (legal >= 0 && model.getPriority() > 0) {
                    legal = model.getPriority();
                }

                outRule.put(model.getArcName(), legal);
            }
        }
        return outRule;
    }

    //Default is setPriority = null
    public Map<String, Integer> ruleEngine(TaskModel task) {
        ArcConditionBO arcConditionBO = WebContext.INSTANCE.cache().getBean(ArcConditionBO.class);
        return ruleEngine(task, arcConditionBO.queryByContext(task.getTaskUUID(), task.getContext()), null);
    }


    /**
     * Builds a next decision for this task model.
     *
     * @param model A current task.
     * @return Following decisions to proceed the process.
     */
    public String decisionBuilder(TaskModel model) {
        ArcConditionBO arcConditionBO = WebContext.INSTANCE.cache().getBean(ArcConditionBO.class);
        return decisionBuilder(model, arcConditionBO.queryByContext(model.getTaskUUID(), model.getContext()), null);
    }


    /**
     * Builds next decision with priority.
     *
     * @param model           A current task.
     * @param paginationDTO   It is a paging condition list.
     * @param arcPriorities   A result of rule engine returning.
     * @return Following decisions to proceed the process.
     */
    public String decisionBuilder(TaskModel model, SearchDTO<ArcConditionModel> paginationDTO, Map<String, Integer> arcPriorities) {
        // Example: {a:0, b:2, c:-1} gives "b" for a single decision and "a,b" for a
        // multi-decision. The order follows HashMap iteration, which is not defined.
        Map<String, Integer> outRules = ruleEngine(model, paginationDTO, arcPriorities);
        String decision = "";
        int highestPriority = -1;

        if (!CollectionUtils.isEmpty(outRules)) {
            String comma = "";
            for (String arcName : outRules.keySet()) {
                if (outRules.get(arcName) != -1) {
                    if (model.isMultiDecision()) {
                        decision += comma + arcName;
                        comma = ",";
                    } else {
                        // Gets higher priority: A greater number means a higher priority
                        if (outRules.get(arcName) > highestPriority) {
                            highestPriority = outRules.get(arcName);
                            decision = arcName;
                        }
                    }
                }
            }
        } else {
            // With no conditions at all, the default arc is followed.
            decision = Arc.DEFAULT_ARC;
        }
        return decision;
    }

    /**
     * Sets the completed status to the task.
     *
     * @param taskId      It is an ID of task.
     * @param taskActorID It is the uuid of the task node.
     * @param taskNote    It is a task note.
     * @param variableMap It is a custom variables associated with this task instance.
     * @param aDecision   It is a decision of the user when he/she receives a task on the list.
     */
    public void taskExecute(String taskId, String taskActorID, TaskNote taskNote, Map<String, VariableProxy> variableMap, String aDecision) {
        TaskModel task = taskBO.load(taskId);
        logger.debug("taskExecute: Load task ID {} : {}", taskId, task);
        if (task != null) {
            WorkflowTask workflowTask = new WorkflowTask(task.getUuid(), task.getName(), task.getExternal());
            // Matches on the equality WorkflowTask defines for an instance built from uuid, name
            // and external. If no task matches, nothing runs, but the completion check below still
            // runs.
            int index = getTasks().indexOf(workflowTask);

            logger.debug("Task {} is found im memory task list: {}", task.getName(), index);
            if (index >= 0) {
                workflowTask = getTasks().get(index);
                getVariable().setTaskID(taskId);
                getVariable().setTaskActorID(taskActorID);

                if (taskNote != null) {
                    task.getNotes().add(taskNote);
                    this.taskBO.update(taskId, task);
                }

                if (!CollectionUtils.isEmpty(variableMap)) {
                    for (String key : variableMap.keySet()) {
                        VariableProxy proxy = variableMap.get(key);
                        // Lazy values are stored as BigData and the variable keeps only the
                        // returned ID. The earlier stored BigData for the same key is removed
                        // first, so only the newest copy remains. The value is the uploaded File.
                        if (proxy.lazyProxy()) {
                            // BigData is being replaced
                            if (getVariable().getVariables().containsKey(key)) {
                                VariableProxy oldProxy = getVariable().getVariable(key);
                                if (oldProxy.isProxy()) {
                                    BigDataBO bigDataBO = WebContext.INSTANCE.cache().getBean(BigDataBO.class);
                                    bigDataBO.remove((String) oldProxy.getValue());
                                }
                            }

                            BigDataModel dataModel = new BigDataModel();
                            dataModel.setMimetype(proxy.getMimetype());
                            dataModel.setFile(proxy.getName());
                            BigDataBO bigDataBO = WebContext.INSTANCE.cache().getBean(BigDataBO.class);
                            String uuid = bigDataBO.add((java.io.File) proxy.getValue(), dataModel);
                            getVariable().setVariable(key, new VariableProxy(uuid, proxy.getMimetype(), proxy.getName()));
                        } else {
                            // Only the value is carried over; the mimetype and name of a non-lazy
                            // proxy are dropped.
                            getVariable().setVariable(key, new VariableProxy(proxy.getValue()));
                        }
                    }

                    // The whole map is saved once, after all keys are applied.
                    processBO.update(getVariable().getProcess(), getVariable().getVariables());
                }
                logger.debug(String.format("Found task %s[external:%s, status:%s]", workflowTask.getName(), workflowTask.getExternal(), workflowTask.getState()));
                if (workflowTask.getState().equals(TaskState.Completed)) {
                    logger.debug("This task has been executed, look for the backtrack supported...");
                    // A completed task can be replayed only by backtracking. The early return
                    // skips the completion check and the completion broadcast.
                    if (workflowTask.getToken().getExecutionType().isBacktracked()) {
                        logger.debug("backtrack supported !");
                        backtrack(workflowTask.getToken());
                        if (getTasks().isEmpty()) {
                            logger.debug("backtrack executing...");
                            processBO.complete(getVariable().getProcess());
                            logger.debug("backtrack executed...");
                        }

                        return;
                    }
                } else if (workflowTask.getState().equals(TaskState.Open)) {
                    logger.debug("Task is changing status to completed...");
                    // Map variable data to custom variable for this process instance.
                    ProcessInstanceModel pModel = processBO.load(getVariable().getProcess());
                    if (pModel != null && !CollectionUtils.isEmpty(pModel.getVariables())) {
                        for (String key : pModel.getVariables().keySet()) {
                            logger.debug("Variable {} mapping value.", key);
                            if (ProcessConstant.AUTHOR_CODE.equals(key) || ProcessConstant.AUTHOR_NAME.equals(key)
                                    || ProcessConstant.TASK_ID.equals(key) || ProcessConstant.TASK_ACTOR_ID.equals(key)) {
                                continue;
                            }
                            VariableProxy proxy = pModel.getVariables().get(key);
                            if (proxy != null) {
                                getVariable().setVariable(key, proxy);
                            }
                        }
                    }

                    // When the user gives no decision, the rule engine picks the arcs.
                    if (!StringUtils.hasLength(aDecision)) {
                        aDecision = decisionBuilder(task);
                    }

                    logger.debug("Decision from user : {}", aDecision);
                    // The task is marked completed in memory and in the database before the token
                    // moves on. The business node sees the finished task, as stored, before
                    // engineComplete advances the graph.
                    workflowTask.setState(TaskState.Completed);
                    task = taskBO.complete(taskId, aDecision, getVariable().getAuthor());
                    // Notify the business node of the completed task
                    if (workflowTask.getToken().getNode() instanceof WorkflowBusinessContext) {
                        ((WorkflowBusinessContext) workflowTask.getToken().getNode()).executeCompleted(this, workflowTask.getToken(), task);
                    }

                    engineComplete(workflowTask.getToken(), aDecision);
                }

            }
        }

        // Reached on every path except the backtrack return, including when the task was not
        // found.
        processCompleted(false);
    }

    /**
     * Adds from database if the task is not in-memory list.
     *
     * @param zone      a zone.
     * @param context   this context will be defined for workflow customization.
     * @param processID this reference will be used for virtual circle processing.
     * @return Reloading status.
     */
    protected boolean taskReload(String zone, String context, String processID) {
        // Replays tasks already completed in the database onto the tasks that startProcess
        // recreated, so the graph catches up with the saved state. Reload mode stays on while
        // replaying.
        logger.debug("taskReload: Tasks are reloading from database into memory...");
        setReload(true);
        SearchDTO<TaskModel> paginationDTO = taskBO.completed(zone, context, processID);
        logger.debug("taskReload: Search for all completed tasks: {}", paginationDTO);
        if (paginationDTO != null && paginationDTO.getTotal() > 0) {
            logger.debug("taskReload: taskReload first initiated: {}", getTasks().size());
            for (TaskModel task : paginationDTO.getItems()) {
                // findTaskModel in memory task contains completed task in database
                int index = matchedTask(task, getTasks());
                logger.debug("Looking {} task in memory task: {}", task.getName(), getTasks().size());
                if (index >= 0) {
                    logger.debug("taskReload: Found completed task: {} !", task.getName());
                    // Do the engine complete
                    WorkflowTask workflowTask = getTasks().remove(index);
                    setReloadTaskModel(task);
                    // The replay uses the decision held by the in-memory task, not the one stored
                    // in the database record.
                    engineComplete(workflowTask.getToken(), workflowTask.getDecision());
                    logger.debug("taskReload: memory task size was changed: {}", getTasks().size());
                }
            }
        }
        setReload(false);
        // Always returns true.
        return true;
    }

    /**
     * Completes this task engine.
     *
     * @param token Completed Token to arrive at the Complete Node and terminate the relevant branch.
     */
    public final void engineComplete(NodeToken token, String decision) {
        // "a,b" completes the token on arcs "a" and "b". The parts are not trimmed, so "a, b"
        // names the arc " b". Null or empty input takes the default arc.
        if (StringUtils.hasLength(decision)) {
            if (decision.contains(",")) {
                logger.debug("complete token {} as {}", token, decision);
                String[] arcNames = decision.split(",");
                completeMany(token, arcNames);
            } else {
                logger.debug("complete token {} as {}", token, decision);
                complete(token, decision);
            }
        } else {
            logger.debug("complete token {} as default", token);
            complete(token, Arc.DEFAULT_ARC);
        }
    }

    /**
     * Loads the XML Definition file of a process.
     *
     * @param resourcesID This reference will be used for virtual circle processing.
     * @param graphName   this is a graph name.
     * @param mainGraph   <code>true</code> if this is a main graph.
     * @throws UnsupportedEncodingException
     */
    protected void processDefinition(String resourcesID, String graphName, boolean mainGraph, List<String> typeList) throws UnsupportedEncodingException {
        logger.debug("Load graph {}", graphName);
        GraphProcessModel processModel;
        // The main graph is looked up by ID; external graphs are looked up by production name
        // within the current variable's zone.
        if (mainGraph) {
            GraphProcessBO graphProcessBO = WebContext.INSTANCE.cache().getBean(GraphProcessBO.class);
            processModel = graphProcessBO.load(graphName);
        } else {
            GraphProcessBO graphProcessBO = WebContext.INSTANCE.cache().getBean(GraphProcessBO.class);
            processModel = graphProcessBO.productionByName(getVariable().getZone(), graphName);
        }

        if (processModel != null && StringUtils.hasLength(processModel.getContent())) {
            // For business
            businessRegister(processModel.getNodeTypes(), typeList);

            String content = processModel.getContent();
            XmlProcessDefinition definition = new InputStreamLoader().translate(new ByteArrayInputStream(content.getBytes("UTF-8")));
            // Only the first name loaded is kept, and the main graph is loaded first, so its name
            // wins over the names of its externals.
            if (!StringUtils.hasLength(graphProduction)) {
                graphProduction = definition.getName();
            }
            logger.debug("The Graph of production name {}", graphProduction);
            // Imports external(s)
            if (!CollectionUtils.isEmpty(definition.getExternals())) {
                logger.debug("The Graph is contained {} external(s)", definition.getExternals().size());
                for (XmlExternal xmlExternal : definition.getExternals()) {
                    logger.debug("Load external {} of process {} to this engine", xmlExternal.getName(), xmlExternal.getProcessDefinition());
                    // Externals are recorded and loaded before the graph that refers to them, so
                    // each is available when the parent is loaded.
                    getExternals().put(xmlExternal.getName(), xmlExternal.getProcessDefinition());
                    // Loads additional definitions from external
                    processDefinition(resourcesID, xmlExternal.getProcessDefinition(), false, typeList);
                }
            }

            getLoader().loadDefinition(definition);
        } else {
            logger.debug("This graph is not validated");
        }
    }

    /**
     * Registers business to this process instance.
     *
     * @param nodeTypes is a graph specified node type
     * @param typeList is a TypeName array list
     */
    protected void businessRegister(List<String> nodeTypes, List<String> typeList) {
        // Registers each cached business type that this graph uses and that typeList does not yet
        // hold. Adding it to typeList stops later externals from registering it again.
        if (CollectionUtils.isEmpty(nodeTypes)) {

            return;
        }
        if (WorkflowBizNodeManager.INSTANCE.cache().cacheSize() > 0) {
            for (String context : WorkflowBizNodeManager.INSTANCE.cache().getKeys()) {
                BusinessDataDTO dto = WorkflowBizNodeManager.INSTANCE.cache().getItem(context);
                // Register this business
                if (!typeList.contains(dto.getName()) && nodeTypes.contains(dto.getName())) {
                    logger.debug("Business {} is registered for this node {}", dto.getName(), dto.getClazz());
                    typeList.add(dto.getName());
                    this.addNodeType(dto.getName(), dto.getClazz());
                }
            }
        }
    }

    /**
     * Compares this model with other task in list, returns index.
     *
     * @param model A task model for comparing.
     * @param tasks The task list.
     * @return -1 as not found index, or a found index.
     */
    protected int matchedTask(TaskModel model, List<WorkflowTask> tasks) {
        // Returns -1 when no in-memory task equals one built from the model's uuid, name and
        // external.
        return tasks.indexOf(new WorkflowTask(model.getUuid(), model.getName(), model.getExternal()));
    }

}
