package com.inet.workflow.web.node;

import com.googlecode.sarasvati.Arc;
import com.googlecode.sarasvati.Engine;
import com.googlecode.sarasvati.NodeToken;
import com.googlecode.sarasvati.mem.MemNode;
import com.inet.workflow.web.GlobalVariable;
import com.inet.workflow.web.ProcessConstant;
import com.inet.workflow.web.WorkflowEngine;
import com.inet.workflow.web.bo.ActorMapBO;
import com.inet.workflow.web.bo.ArcConditionBO;
import com.inet.workflow.web.bo.BigDataBO;
import com.inet.workflow.web.bo.CommissionBO;
import com.inet.workflow.web.bo.GraphProcessBO;
import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.workflow.web.bo.TaskBO;
import com.inet.workflow.web.bo.TaskNodeBO;
import com.inet.workflow.web.cache.WorkflowBizNodeManager;
import com.inet.workflow.web.cache.WorkflowBizRegisterManager;
import com.inet.workflow.web.data.BusinessDataDTO;
import com.inet.workflow.web.data.TaskState;
import com.inet.workflow.web.data.VariableProxy;
import com.inet.workflow.web.event.SynchNodeMessage;
import com.inet.workflow.web.model.ActorMapModel;
import com.inet.workflow.web.model.BigDataModel;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.workflow.web.model.ProcessInstanceModel;
import com.inet.workflow.web.model.TaskModel;
import com.inet.workflow.web.model.TaskNodeModel;
import com.inet.workflow.web.task.WorkflowTask;
import com.inet.workflow.web.util.BusinessUtil;
import com.inet.workflow.web.util.TemplateUtils;
import com.inet.xform.XFormsProcessor;
import com.inet.xform.model.XForm;
import com.inet.xform.ui.form.XFormsException;
import com.inet.xform.ui.html.HTMLBuilder;
import com.inet.xform.util.XFormUtils;
import com.inet.xform.xml.StreamInputSource;
import com.inet.xform.xml.XInputSource;
import com.inet.xportal.cloud.bo.ActivityNotifyBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.bo.PushSynEventBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.util.ExpressionUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @nojavadoc basic class of business of workflow
 */
public class WorkflowBusinessContext extends MemNode {

    private static final Logger logger = LoggerFactory.getLogger(WorkflowBusinessContext.class);
    
    private TaskBO taskBO;
    private TaskNodeBO taskNodeBO;
    private ActorMapBO actorMapBO;
    private ProcessInstanceBO processBO;
    private GraphProcessBO graphBO;
    private ArcConditionBO arcBO;
    private CommissionBO commissionBO;
    /**
     * Filled once on first use by getBeanInfo and kept for the life of this node, so later calls
     * return the same list without reflecting again.
     */
    private final List<String> properties = new ArrayList<>();
    private final Map<String, Object> bizVars = new HashMap<>();
    private final List<String> users = new ArrayList<>();
    private final List<String> actors = new ArrayList<>();
    private GlobalVariable processVariable = null;
    private GraphProcessModel currGraph = null;
    /**
     * svcIn and svcOut belong to this node, so nodes running at the same time keep their own.
     */
    private final List<String> svcIn = new ArrayList<>();
    private final List<String> svcOut = new ArrayList<>();
    private final DBObject logAttr = new BasicDBObject();

    /**
     * init of business of workflow, wrapper all BOs
     */
    public WorkflowBusinessContext() {
        super();
        // All BOs are resolved from the context cache once, when the instance is constructed.
        taskBO = loadBusiness(TaskBO.class);
        arcBO = loadBusiness(ArcConditionBO.class);
        taskNodeBO = loadBusiness(TaskNodeBO.class);
        processBO = loadBusiness(ProcessInstanceBO.class);
        actorMapBO = loadBusiness(ActorMapBO.class);
        graphBO = loadBusiness(GraphProcessBO.class);
        commissionBO = loadBusiness(CommissionBO.class);
    }

    /**
     * @return TaskBO
     */
    protected TaskBO getTaskBO() {
        return taskBO;
    }

    /**
     * @return TaskNodeBO
     */
    protected TaskNodeBO getTaskNodeBO() {
        return taskNodeBO;
    }

    /**
     * @return ActorMapBO
     */
    protected ActorMapBO getActorMapBO() {
        return actorMapBO;
    }

    /**
     * @return ProcessInstanceBO
     */
    protected ProcessInstanceBO getProcessBO() {
        return processBO;
    }

    /**
     * business of graph from model graph
     * @return GraphProcessBO
     */
    protected GraphProcessBO getGraphBO() {
        return graphBO;
    }

    /**
     * @return ArcConditionBO
     */
    protected ArcConditionBO getArcBO() {
        return arcBO;
    }

    /**
     * @return GraphProcessModel current graph
     */
    public GraphProcessModel GraphModel() {
        return this.currGraph;
    }

    /**
     * load bean in cache
     * @param <T> is object of bean
     * @param clazz is class of object
     * @return bean of the class
     */
    protected final <T> T loadBusiness(Class<T> clazz) {
        return WebContext.INSTANCE.cache().getBean(clazz);
    }

    /**
     * @return GlobalVariable
     */
    public GlobalVariable getProcessVariable() {
        return processVariable;
    }

    /**
     * Lisf of users of notification event
     * @return List<String> has ben initialed
     */
    public List<String> getUsers() {
        return this.users;
    }

    /**
     * list of all action of this task
     * @return List<String> NODEUID collection of action
     */
    public List<String> getActors() {
        return this.actors;
    }

    /**
     * add service business execution before execute good place
     * @param svcId service is registered
     */
    public void registerInSvc(String svcId) {
        // Only service IDs known to the business register are accepted, and each one at most once.
        if (!svcIn.contains(svcId) && WorkflowBizRegisterManager.INSTANCE.register().contains(svcId)) {
            svcIn.add(svcId);
        }
    }

    /**
     * add service business execution when completed execution good place
     * @param svcId service is registered
     */
    public void registerOutSvc(String svcId) {
        if (!svcOut.contains(svcId) && WorkflowBizRegisterManager.INSTANCE.register().contains(svcId)) {
            svcOut.add(svcId);
        }
    }

    /**
     * @param processVariable
     */
    public void setProcessVariable(GlobalVariable processVariable) {
        this.processVariable = processVariable;
    }

    /**
     * Render template with name and list of property
     * @param theme of template e.g. comment, body, subject, from 
     * @param pNamespace of template to different between study card
     * @param pProperties property of this template, using for mapping and replace.
     * @return String template was replaced
     */
    protected String dataMapping(String theme, String pNamespace, List<String> pProperties) {
        return TemplateUtils.render(theme, pNamespace, pProperties);
    }

    /**
     * Load task in execute functions
     * @return TaskModel completed previous task
     */
    public final TaskModel loadExecuteTask() {
        // Returns null when the process variable has no task ID.
        final String taskId = getProcessVariable().getTaskID();
        logger.debug("Current task ID : {}", taskId);
        if (StringUtils.hasLength(taskId)) {
            return this.getTaskBO().load(taskId);
        }
        return null;
    }

    /**
     * Get all business variables of this task
     * @return Map<String, Object> of temporary variables
     */
    public Map<String, Object> getBizVars() {
        return this.bizVars;
    }

    /**
     * Query block of variable
     * @return Map<String, Object>
     */
    public Map<String, Object> getProcVariables() {
        return this.getProcessVariable().proxyVariables();
    }

    /**
     *  query variable
     * @return Map<String, Object>
     */
    public Map<String, Object> getVariables() {
        // Business variables are merged over the process variables, so a business value wins on a
        // name clash. A new map is used only when the process variables are null.
        Map<String, Object> proc = this.getProcVariables();
        if (proc == null) {
            proc = new HashMap<>();
        }
        if (!CollectionUtils.isEmpty(this.getBizVars())) {
            proc.putAll(this.getBizVars());
        }
        return proc;
    }

    /**
     * Set machine decision at node with certain value.
     * @return TRUE when decision is made by machine,
     * FALSE (default) when decision is made by human
     */
    protected boolean machineDecision() {
        return false;
    }

    /**
     * Render template with name and list of property
     * @param theme of template e.g. comment, body, subject, from 
     * @param pNamespace of template to different between study card
     * @param properties property of this template, using for mapping and replace.
     * @return String template was replaced
     */
    protected String dataMapping(String theme, String pNamespace, Map<String, Object> properties) {
        return TemplateUtils.render(theme, pNamespace, properties);
    }

    /**
     * Render template with name and list of property
     * @param name of template e.g. comment, body, subject, from 
     * @param pNamespace of template to different between study card
     * @param pVariable property of this template, using for mapping and replace.
     * @return String template was replaced
     */
    protected String dataMapping(String name, String pNamespace, String pVariable) {
        return TemplateUtils.render(name, pNamespace, pVariable);
    }

    /**
     * init properties of reflection.
     * @return List<String> return list of business variable of this class
     */
    private List<String> getBeanInfo() {
        if (properties.isEmpty()) {
            properties.addAll(BusinessUtil.getProperties(this.getClass()));
        }
        return properties;
    }

    /**
     * get properties of reflection.
     * @param name of property string value
     * @return object value of property
     */
    private Object getProperty(String name) {
        // Unreadable properties and any reflection failure give null, and business treats null as
        // no value and skips it.
        if (PropertyUtils.isReadable(this, name)) {
            Object value = null;
            try {
                value = PropertyUtils.getProperty(this, name);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ex) {
            }
            return value;
        }
        return null;
    }

    /**
     * find and load xform xml to generate UI just override this source path
     * e.g.
     * from bean or resteasy contruct line
     * return getXformResource("Hello.xml")
     *
     * @return XInputSource
     */
    protected XInputSource xformResource() {
        return null;
    }

    /**
     * Init data before build xform ui
     * @param xml of xform source
     * @return xml String already
     */
    protected String dataInitiation(String xml) {
        return xml;
    }

    /**
     * render xhtml form with business variables. <br>
     * and parsing data to form
     * @return of [EntryHTML][StyleCSS] of xform
     * @throws XFormsException when error
     * @throws IOException when error
     * @see XFormUtils#xfromUI Render data to XForm and parsing data and rendering UI
     */
    protected String[] getUI() throws XFormsException, IOException {
        XInputSource resource = this.xformResource();
        if (resource != null) {
            final String xml;
            try {
                xml = this.dataInitiation(resource.getContent());
            } finally {
                // The source is closed once its content has been read, or reading failed, before
                // the form is built from the string.
                resource.close();
            }
            String[] result = XFormUtils.xfromUI(XFormUtils.instanceXMLBuilder(xml, getBizVars()));
            // The second element is CSS and gets wrapped in a style tag, so "p{}" becomes "<style
            // type=\"text/css\">p{}</style>". Without a resource, both elements are null.
            if (StringUtils.hasLength(result[1])) {
                result[1] = "<style type=\"text/css\">" + result[1] + "</style>";
            }
            return result;
        }
        return new String[]{null, null};
    }

    /**
     * Binding data from workflow to business
     * @param variables that map to model instance of xform form
     */
    protected void dataBinding(Map<String, Object> variables) {
        // Business variables are cleared first, so without an xform resource they stay empty. Only
        // names bound in the form are copied from the given variables.
        getBizVars().clear();
        XInputSource resource = this.xformResource();
        if (resource != null) {
            final XFormsProcessor processor;
            try {
                processor = new XFormsProcessor(resource);
            } finally {
                resource.close();
            }
            final XForm form = processor.getForm();
            HTMLBuilder builder = new HTMLBuilder(form.getModelInstance(), null);
            builder.build(form, null);
            for (String key : builder.getVariables().keySet()) {
                if (variables.containsKey(key)) {
                    getBizVars().put(key, variables.get(key));
                }
            }
        }
    }

    /**
     * Add value with big data proxy to process variable.
     * @param name of variable
     * @param proxy if h dosen't data, cannot add to process variable
     */
    protected final void addVariable(String name, VariableProxy proxy) {
        // Values with no data are not stored, so an existing variable of that name is left
        // untouched.
        if (proxy.emptyVariable()) {
            return;
        }
        // Stored data behind an existing proxy of the same name is removed before the new value is
        // stored.
        if (getProcessVariable().getVariables().containsKey(name)) {
            VariableProxy existing = getProcessVariable().getVariable(name);
            if (existing.isProxy()) {
                //if this variable exist do remove it.
                loadBusiness(BigDataBO.class).remove((String) existing.getValue());
            }
        }
        // Returns null when storing the file yields no ID. In that case the variable is not set.
        proxy = addProxyData(proxy);
        if (proxy != null) {
            getProcessVariable().setVariable(name, proxy);
        }
    }

    /**
     * Add value with big data proxy to process variable.
     * @param name of variable
     */
    protected final void addVariable(String name) {
        addVariable(name, new VariableProxy(getLocalVariable(name)));
    }

    /**
     * Persist big data and return new id to process
     * @param proxy proxy is big file
     * @return ID after require big data manager
     * @see java.io.File 
     * @see VariableProxy#getValue() 
     */
    private VariableProxy addProxyData(VariableProxy proxy) {
        // Only lazy proxies carry a File to store. The stored copy is replaced by a proxy holding
        // the new ID plus the original mime type and name, and any other value passes through
        // unchanged.
        if (proxy != null && proxy.lazyProxy()) {
            BigDataModel dataModel = new BigDataModel();
            dataModel.setContent(null);
            dataModel.setMimetype(proxy.getMimetype());
            dataModel.setFile(proxy.getName());
            String id = loadBusiness(BigDataBO.class).add((File) proxy.getValue(), dataModel);
            return StringUtils.hasLength(id) ? new VariableProxy(id, proxy.getMimetype(), proxy.getName()) : null;
        }
        return proxy;
    }

    /**
     * Get variable the bigData model
     * @param proxy is proxy need to load in temporarily bigData 
     * @param target file need to translation data and convert to BigDataModel
     * @return BigDataModel after translation
     * @see BigDataBO#getLast(java.lang.String, java.io.File) 
     */
    public BigDataModel loadProxy(VariableProxy proxy, File target) {
        // Only a stored-data proxy has an ID to load from, so anything else returns null.
        if (proxy != null && proxy.isProxy()) {
            return loadBusiness(BigDataBO.class).getLast((String) proxy.getValue(), target);
        }
        return null;
    }

    /**
     * Get variable with name
     * - bizVars variable of temporarily
     * - getProcessVariable global variable of process
     * @param name of variable
     * @return T is variable value, can be null
     * @see GlobalVariable#getVariable(java.lang.String)
     */
    @SuppressWarnings("unchecked")
    public final Object getVariable(String name) {
        Object value = null;
        Map<String, Object> bizVars = getBizVars();
        // Business variables take priority over process variables. A stored-data proxy is returned
        // as the proxy itself, and any other proxy is unwrapped to its value.
        if (!CollectionUtils.isEmpty(bizVars) && bizVars.containsKey(name)) {
            value = bizVars.get(name);
        } else {
            value = getProcessVariable().getVariable(name);
        }
        if (value != null && (value instanceof VariableProxy)) {
            VariableProxy proxy = (VariableProxy) value;
            if (!proxy.isProxy()) {
                value = proxy.getValue();
            }
        }
        return value;
    }

    /**
     * Get variable from temporary variable of execute task.
     * @param name of variable
     * @return T is variable value
     * @see WorkflowBusinessContext#getBizVars()
     */
    @SuppressWarnings("unchecked")
    public final Object getLocalVariable(String name) {
        Object value = null;
        if (!CollectionUtils.isEmpty(this.getBizVars()) && this.getBizVars().containsKey(name)) {
            value = this.getBizVars().get(name);
        }
        if (value != null && (value instanceof VariableProxy)) {
            VariableProxy proxy = (VariableProxy) value;
            if (!proxy.isProxy()) {
                value = proxy.getValue();
            }
        }
        return value;
    }

    /**
     * Get variable from global variable.
     * @param name of variable
     * @return T variable value will be null when cannot found
     * @see GlobalVariable#getVariable(java.lang.String)
     */
    @SuppressWarnings("unchecked")
    public final Object getGlobalVariable(String name) {
        Object value = getProcessVariable().getVariable(name);
        //get value from original variable.
        if (value != null && (value instanceof VariableProxy)) {
            VariableProxy proxy = (VariableProxy) value;
            if (!proxy.isProxy()) {
                value = proxy.getValue();
            }
        }
        return value;
    }

    /**
     * Main function of business task.
     *
     * <br>Action order of task:<br>
     * - push synch node message of the task<br>
     * - bind bean properties ("$" variables and "expr::" expressions) to business variables<br>
     * - beforeVariableUpdate of node business and in-services<br>
     * - update process variables<br>
     * - afterVariableUpdate of node business and in-services<br>
     *
     * @param variable process variable
     * @param token of current node
     * @param task model of current
     * @param backtrack is previous process
     */
    @SuppressWarnings("unchecked")
    private void business(GlobalVariable variable, NodeToken token, TaskModel task, boolean backtrack) {
        logger.debug("SynchNodeMessage business taskmodel: {} with status: {}", task.getUuid(), task.getStatus());
        SynchNodeMessage message = new SynchNodeMessage();
        message.setTask(task);
        message.setGraph(GraphModel());
        message.setVariable(variable);
        message.setMachineNode(task.isMachineDecision());
        message.setEndNode(task.isEndway());
        message.setExecutorCode(getProcessVariable().getAuthor());
        message.setExecutorName(getProcessVariable().getAuthorName());
        message.setProcessUUID(getProcessVariable().getProcess());
        message.setSiteID(getProcessVariable().getSite());
        message.setZone(getProcessVariable().getZone());
        message.setContext(getProcessVariable().getContext());
        // The sync message is pushed before any variables are bound or hooks run, so it carries
        // the variables as they were on entry.
        loadBusiness(PushSynEventBO.class).message(message);
        List<String> properties = getBeanInfo();
        Map<String, String> exprProperties = new HashMap<>();
        logger.debug("parsing variables...");
        if (!properties.isEmpty()) {
            for (String property : properties) {
                boolean isExpression = false;
                Object value = getProperty(property);
                if (value != null) {
                    if (value instanceof String) {
                        String text = (String) value;
                        // A "$" value names a process variable, so "$amount" reads the process
                        // variable "amount". A stored-data proxy is kept as the proxy; any other
                        // value is unwrapped. If the variable is missing, the literal "$amount"
                        // string is kept as the value.
                        if (text.startsWith(ProcessConstant.WORKFLOW_VARIABLE_PREFIX)) {
                            if (getProcessVariable() != null) {
                                logger.debug("Variable {} with value {}.", property, text);
                                VariableProxy proxy = getProcessVariable().getVariable(text.substring(ProcessConstant.WORKFLOW_VARIABLE_PREFIX.length()));
                                if (proxy != null) {
                                    if (proxy.isProxy()) {
                                        value = proxy;
                                    } else {
                                        value = proxy.getValue();
                                    }
                                }
                            }
                        } else if (text.startsWith(ProcessConstant.WORKFLOW_EXPRESSION_PREFIX)) {
                            isExpression = true;
                            // The slice drops the "expr::" prefix, so "expr::a+b" is
                            // stored for evaluation as "a+b". Expression properties are not put
                            // into the business variables here; they are evaluated later, once
                            // every plain property has been bound.
                            value = text.substring(ProcessConstant.WORKFLOW_EXPRESSION_PREFIX.length());
                        }
                    }
                    if (isExpression) {
                        exprProperties.put(property, (String) value);
                    } else {
                        this.getBizVars().put(property, value);
                    }
                }
            }
        }

        if (!CollectionUtils.isEmpty(exprProperties)) {
            // Parameters start from the process variables; business variables are then laid over
            // them, so a business value wins on a name clash. Proxies are unwrapped with getValue,
            // so expressions see the raw value rather than the wrapper.
            Map<String, Object> params = new HashMap<>(variable.proxyVariables());
            if (!CollectionUtils.isEmpty(this.getBizVars())) {
                for (String key : this.getBizVars().keySet()) {
                    Object value = this.getBizVars().get(key);
                    if (value instanceof VariableProxy) {
                        params.put(key, ((VariableProxy) value).getValue());
                    } else {
                        params.put(key, value);
                    }
                }
            }
            // Exprpressions run in HashMap key order, not declaration order. Each result is added
            // to params, so an expression can use the result of one evaluated earlier, but the
            // order between them is not fixed.
            for (String property : exprProperties.keySet()) {
                String expression = exprProperties.get(property);
                if (StringUtils.hasLength(expression)) {
                    try {
                        Object result = ExpressionUtil.executeExpression(expression, params);
                        if (result != null) {
                            this.getBizVars().put(property, result);
                            params.put(property, result);
                        }
                    } catch (Throwable ex) {
                        logger.debug("The condition {} is not executed.", expression, ex);
                    }
                }
            }
        }

        logger.debug("Query all opening tasks in process.");
        AbstractBusiness nodeBusiness = null;
        String node_type = token.getNode().getType();
        logger.debug("Business type {}", node_type);
        BusinessDataDTO businessData = WorkflowBizNodeManager.INSTANCE.cache().getItem(node_type);
        if (businessData != null && StringUtils.hasLength(businessData.getBeanName())) {
            // The node type selects its business bean through the node cache and then the
            // register, so a type without a bean name runs no node hook.
            Class clazz = WorkflowBizRegisterManager.INSTANCE.register().getItem(businessData.getBeanName());
            logger.debug("Load CDI bean of business: {}", clazz);
            nodeBusiness = (AbstractBusiness) loadBusiness(clazz);
        }
        if (nodeBusiness != null) {
            nodeBusiness.setCtx(this);
            logger.debug("beforeVariableUpdate with business: {}", businessData.getBeanName());
            // Every hook call is wrapped in a catch on Throwable, so a failing bean neither stops
            // the other beans nor skips the process variable update that follows.
            try {
                nodeBusiness.beforeVariableUpdate(task, backtrack);
            } catch (Throwable ex) {
                logger.warn("Execute business {} fail. {}", businessData.getBeanName(), ex);
            }
        }
        if (!CollectionUtils.isEmpty(svcIn)) {
            logger.debug("Execute in services: {}", svcIn.size());
            for (String svc : svcIn) {
                logger.debug("Load bean {} of business.", svc);
                Class clazz = WorkflowBizRegisterManager.INSTANCE.register().getItem(svc);
                // In-service beans are resolved by both name and class, so a registered ID without
                // a matching bean is skipped.
                AbstractBusiness svcBean = (AbstractBusiness) WebContext.INSTANCE.cache().getBean(svc, clazz);
                if (svcBean != null) {
                    svcBean.setCtx(this);
                    try {
                        svcBean.beforeVariableUpdate(task, backtrack);
                    } catch (Throwable ex) {
                        logger.warn("Execute business {} fail. {}", svc, ex);
                    }
                }
            }
        }
        logger.debug("Update process variables ..");
        // This update is the boundary between the two hook phases. beforeVariableUpdate runs
        // before variables are persisted and afterVariableUpdate runs after, so a change made in a
        // before hook is saved here.
        this.processBO.update(variable.getProcess(), variable.getVariables());
        if (nodeBusiness != null) {
            nodeBusiness.setCtx(this);
            logger.debug("afterVariableUpdate with business: {}", businessData.getBeanName());
            try {
                nodeBusiness.afterVariableUpdate(task, backtrack);
            } catch (Throwable ex) {
                logger.warn("Execute business {} fail. {}", businessData.getBeanName(), ex);
            }
        }
        if (!CollectionUtils.isEmpty(svcIn)) {
            logger.debug("Execute in services: {}", svcIn.size());
            for (String svc : svcIn) {
                logger.debug("Load bean {} of business.", svc);
                Class clazz = WorkflowBizRegisterManager.INSTANCE.register().getItem(svc);
                AbstractBusiness svcBean = (AbstractBusiness) WebContext.INSTANCE.cache().getBean(svc, clazz);
                if (svcBean != null) {
                    svcBean.setCtx(this);
                    try {
                        svcBean.afterVariableUpdate(task, backtrack);
                    } catch (Throwable ex) {
                        logger.warn("Execute business {} fail. {}", svc, ex);
                    }
                }
            }
        }

        logger.debug("workflow business context completed ... !!!");
    }

    /**
     *
     * @param engine output of business execution
     * @param token enter of business execution
     */
    public final void backtrack(Engine engine, NodeToken token) {
        logger.debug("backtracking...");
        final WorkflowEngine wf = (WorkflowEngine) engine;
        this.setProcessVariable(wf.getVariable());
        final String processUUID = getProcessVariable().getProcess();
        logger.debug("precess name {}", processUUID);
        String externalName = getExternal() != null ? getExternal().getName() : "";
        logger.debug("external name {}", externalName);
        logger.debug("Task name {}", getName());
        for (WorkflowTask tsk : wf.getTasks()) {
            // Only the engine task held by this token is processed. Hooks run with backtrack=true
            // before the task record is removed, because business needs the loaded task. A task
            // without a UUID has no record and is skipped.
            if (tsk.getToken().equals(token)) {
                logger.debug("Remove all data from database of this task :" + tsk.getUuid());
                if (StringUtils.hasLength(tsk.getUuid())) {
                    logger.debug("backtrack business calling...");
                    business(getProcessVariable(), token, taskBO.load(tsk.getUuid()), true);
                    taskBO.remove(tsk.getUuid());
                }
            }
        }
        logger.debug("backtrack is finished...");
    }

    /**
     * @param engine output of business execution
     * @param token enter of business execution
     */
    @SuppressWarnings("null")
    public final void execute(Engine engine, NodeToken token) {
        logger.debug("business executing {}...", token);
        final WorkflowEngine wf = (WorkflowEngine) engine;
        this.setProcessVariable(wf.getVariable());
        final String processUUID = getProcessVariable().getProcess();
        logger.debug("process name {}, engine isReload: {}", processUUID, wf.isReload());
        String externalName = getExternal() != null ? getExternal().getName() : "";
        logger.debug("external name {}", externalName);
        logger.debug("Task name {}", getName());
        // On reload, no records are created or hooks run. The next stored task for this node is
        // reattached to the engine, and its state is Completed only when a completion time greater
        // than zero is recorded.
        if (wf.isReload()) {
            // The completion time of the reload task is passed, or 0 when there is none, so the
            // lookup can pick the task that follows it.
            TaskModel nextTask = taskBO.loadNextTask(processUUID, getProcessVariable().getZone(), getProcessVariable().getContext(), externalName, getName(), wf.getReloadTaskModel() != null ? wf.getReloadTaskModel().getCompleted() : 0);
            logger.debug("execute: reload next task {} found : {} ", getName(), nextTask);
            WorkflowTask wfTask = new WorkflowTask(token.getId(),
                    nextTask != null ? nextTask.getUuid() : null,
                    token,
                    nextTask != null && nextTask.getCompleted() > 0 ? TaskState.Completed : TaskState.Open,
                    getName(),
                    nextTask == null ? "" : nextTask.getDecision(),
                    externalName,
                    StringUtils.hasLength(externalName) ? wf.getExternals().get(externalName) : "",
                    this.getProcessVariable(),
                    this.getBizVars());
            wf.getTasks().add(wfTask);
        } else {
            String currentGraphName = getCurrentGraphName();
            logger.debug("task is executing with site {} and current process {}.", getProcessVariable().getZone(), currentGraphName);
            this.currGraph = graphBO.productionByName(getProcessVariable().getZone(), currentGraphName);
            logger.debug("Found current graph: {}", this.currGraph);
            List<String> actors = new ArrayList<>();
            // graphName and brief start from the graph and are replaced by the process instance
            // values when that instance loads.
            String graphName = currGraph.getName(), brief = currGraph.getBrief(), applyToService = currGraph.getApplyToService(), mainGraphName = currGraph.getName(), graphUUID = currGraph.getUuid(), instanceGraphUUID = null, taskNodeUUID = null;
            int period = 0, period_unit = 0;
            if (taskNodeBO != null && processBO != null) {
                ProcessInstanceModel pinstance = processBO.load(processUUID);
                logger.debug("Load {} of process instance: {}", processUUID, pinstance);
                if (pinstance != null) {
                    instanceGraphUUID = pinstance.getGraph();
                    graphName = pinstance.getName();
                    brief = pinstance.getBrief();
                    TaskNodeModel model = this.taskNodeBO.loadByName(graphUUID, getProcessVariable().getContext(), getName());
                    logger.debug("Task model: {}", model);
                    if (model != null) {
                        taskNodeUUID = model.getUuid();
                        if (!CollectionUtils.isEmpty(model.getActors())) {//update actor of this task
                            actors.addAll(model.getActors());
                        }
                        if (model.getAttributes() != null) {
                            logger.debug("Update attributes...");
                            // Missing time attributes leave period and unit at 0, which means no
                            // expiry is set.
                            if (model.getAttributes().has(ProcessConstant.TASK_TIMEPROCESS)) {
                                period = XParamUtils.getInteger(model.getAttributes().get(ProcessConstant.TASK_TIMEPROCESS), 0);
                            }
                            if (model.getAttributes().has(ProcessConstant.TIMEPROCESS_UNIT)) {
                                period_unit = XParamUtils.getInteger(model.getAttributes().get(ProcessConstant.TIMEPROCESS_UNIT), 0);
                            }
                            // The node attributes replace the process attributes, and they are
                            // copied onto the task model below.
                            getProcessVariable().setAttribute(model.getAttributes());
                        }
                    }
                }
            }

            logger.debug("update actor of this task: {}", actors);
            // Users must be collected before the task is created, because pushMessage sends
            // nothing when the user list is empty.
            addActorUsers(actors);//get all users of actors
            getActors().addAll(actors);

            logger.debug("The graph {} has TaskNodeID is : {}", graphUUID, taskNodeUUID);
            // A task record is created only when both the graph UUID and the task node UUID are
            // known. Otherwise execute only collects actors and users.
            if (StringUtils.hasLength(graphUUID) && StringUtils.hasLength(taskNodeUUID)) {
                TaskNodeModel task = this.getTaskNodeBO().load(taskNodeUUID);
                // In-services are reset for each executed node, so only the services configured on
                // this task node run in business.
                svcIn.clear();
                if (task != null) {
                    svcIn.addAll(task.getSvcIn());
                }
                TaskModel taskModel = new TaskModel();
                if (StringUtils.hasLength(externalName)) {
                    taskModel.setExternal(externalName);
                    taskModel.setExternalGraph(wf.getExternals().get(externalName));
                }
                taskModel.setZone(getProcessVariable().getZone());
                taskModel.setContext(getProcessVariable().getContext());
                taskModel.setCreated(new Date().getTime());
                taskModel.setName(getName());
                taskModel.setActors(actors);
                taskModel.setProcessUUID(processUUID);
                // The previous task ID links this task to the one whose completion led here.
                if (StringUtils.hasLength(getProcessVariable().getTaskID())) {
                    taskModel.setCompletedTaskID(getProcessVariable().getTaskID());
                }
                taskModel.setGraphUUID(instanceGraphUUID);
                taskModel.setTaskUUID(taskNodeUUID);
                taskModel.setAttributes(getProcessVariable().getAttribute());
                taskModel.setApplyToService(applyToService);
                taskModel.setMainGraphName(mainGraphName);
                taskModel.setBrief(this.getProcessVariable().getBrief());
                // The process variable brief takes priority, and the graph or instance brief is
                // only a fallback when it is empty.
                if (!StringUtils.hasLength(taskModel.getBrief())) {
                    taskModel.setBrief(brief);
                }
                taskModel.setCreator(getProcessVariable().getAuthorName());
                taskModel.setTimeProcess(period);
                taskModel.setTimeUnit(period_unit);
                // An expiry is set only when a positive time period is configured. It is the
                // creation time plus the period converted by BusinessUtil into milliseconds for
                // the given unit.
                if (period > 0) {
                    taskModel.setExpiredTask((taskModel.getCreated() + BusinessUtil.getProcessTimeInMilisecond(period, period_unit)));
                }
                taskModel.setProcessName(graphName);
                taskModel.setMultiDecision(task != null && task.isMultiDecision());
                taskModel.setMachineDecision(machineDecision());
                taskModel.setEndway(task != null && task.isEndway());
                taskModel.setTaskid(token.getId());
                logger.debug("task {} is saving..", taskModel);
                logger.debug("Task node {} loaded.", task);
                // A node gets a normal task when it has a type, when it is not an end node, or
                // when an arc condition exists for it. Any other node takes the forced-completion
                // branch below and leaves by the default arc.
                if ((task != null && (StringUtils.hasLength(task.getType()) || !task.isEndway())) || arcBO.existedTask(this.currGraph.getUuid(), taskNodeUUID)) {
                    SearchDTO arcConditions = arcBO.queryByContext(taskModel.getTaskUUID(), taskModel.getContext());
                    taskModel.setDecisionEnabled(wf.decisionMakingEnabled(arcConditions));

                    // A machine-decided node is created already Completed. That means no
                    // notification is pushed, and the decision is built right after the business
                    // hooks run.
                    taskModel.setStatus(machineDecision() ? TaskState.Completed.name() : TaskState.Open.name());
                    taskModel.setUuid(taskBO.add(taskModel));
                    // The UUID returned by add is used as the notification and task ID.
                    logger.debug("notify this task {} to users", taskModel.getUuid());
                    //notify task to for all internal member of certain site.
                    if (TaskState.Open.name().equalsIgnoreCase(taskModel.getStatus())) {
                        pushMessage(taskModel,
                                getProcessVariable().getSite(),
                                (String) getVariable("url"),
                                getProcessVariable().getAuthor(),
                                getProcessVariable().getAuthorName());
                    }
                    logger.debug("business is executing...");
                    business(getProcessVariable(), token, taskModel, false);
                    logger.debug("business is executed...");
                    if (TaskState.Completed.name().equalsIgnoreCase(taskModel.getStatus())) {
                        // An existing completion time is kept, and the current time is set only
                        // when none is recorded.
                        if (taskModel.getCompleted() <= 0) {
                            taskModel.setCompleted(System.currentTimeMillis());
                        }
                        Map<String, Integer> arcPriorities = new HashMap<>();
                        String decision = wf.decisionBuilder(taskModel, arcConditions, arcPriorities);
                        /**
                         * count decision with all of resources, and generate
                         * decision of process
                         */
                        if (machineDecision() && arcPriorities.size() > 0) {
                            decision = "";
                            if (taskModel.isMultiDecision()) {
                                String separator = "";
                                for (String arcName : arcPriorities.keySet()) {
                                    //concat all keys
                                    decision = decision + separator + arcName;
                                    separator = ",";
                                }
                            } else {
                                int maxPriority = -1;
                                for (String arcName : arcPriorities.keySet()) {
                                    if (arcPriorities.get(arcName) > maxPriority) {
                                        maxPriority = arcPriorities.get(arcName);
                                        decision = arcName;
                                    }
                                }
                            }
                            //update decision with uuid
                            taskModel.setDecision(decision);
                            this.taskBO.update(taskModel.getUuid(), taskModel);
                        } else if (StringUtils.hasLength(decision)) {
                            taskModel.setDecision(decision);
                            this.taskBO.update(taskModel.getUuid(), taskModel);
                        }
                        logger.debug("engine complete this note ...");
                        // The token advances only for Completed tasks. An Open task waits until a
                        // decision is made elsewhere.
                        wf.engineComplete(token, decision);
                    }
                } else {
                    // Forced completion stamps the time, marks the task Completed and records
                    // commission data. Whether this is a commission depends on whether the author
                    // is absent from the task's actor mappings.
                    taskModel.setCompleted(new Date().getTime());
                    taskModel.setStatus(TaskState.Completed.name());
                    taskModel.setCreator(getProcessVariable().getAuthorName());
                    /**
                     * add field properties of machine or manually before
                     * authenticated set actor info at here
                     */
                    taskModel.setIsCommission(!actorMapBO.existedUsername(
                            getProcessVariable().getZone(),
                            getProcessVariable().getContext(),
                            getProcessVariable().getAuthor(),
                            taskModel.getActors()));
                    //map with current owner, add information of partner and commission infomation.
                    taskModel.setCommissions(commissionBO.loadCommissionData(getProcessVariable().getZone(), getProcessVariable().getContext(),
                            getProcessVariable().getAuthor(),
                            Calendar.getInstance().getTimeInMillis()));
                    // The record is added before business runs, so the hooks see a persisted task
                    // with its UUID.
                    taskModel.setUuid(taskBO.add(taskModel));
                    logger.debug("task {} forced complete", taskModel.getUuid());
                    logger.debug("business is executing...");
                    business(getProcessVariable(), token, taskModel, false);
                    logger.debug("business is executed...");
                    // This branch always leaves by the default arc, with no decision.
                    wf.complete(token, Arc.DEFAULT_ARC);
                }
            }
            logger.debug("loadBusiness add JSONEx {}", logAttr);
        }
        logger.debug("task executing done!");
    }

    /**
     * @param engine output of business execution
     * @param token enter of business execution
     * @param taskModel task model is completed
     */
    public final void executeCompleted(Engine engine, NodeToken token, TaskModel taskModel) {
        logger.debug("business executing {}...", token);
        final WorkflowEngine wf = (WorkflowEngine) engine;
        this.setProcessVariable(wf.getVariable());
        String currentGraphName = getCurrentGraphName();
        logger.debug("task is executing with site {} and current process {}.", getProcessVariable().getSite(), currentGraphName);
        this.currGraph = graphBO.productionByName(getProcessVariable().getZone(), currentGraphName);
        // Out-services are reset to those configured on the completed task node, and they run
        // after the node's own afterNodeCompleted hook.
        svcOut.clear();
        //info of callback
        TaskNodeModel model = this.taskNodeBO.load(taskModel.getTaskUUID());
        if (model != null) {//has any business existed
            svcOut.addAll(model.getSvcOut());
        }
        logger.debug("SynchNodeMessage executeCompleted taskModel: {} with status: {}", taskModel.getUuid(), taskModel.getStatus());
        //push synch node message of the completed task
        SynchNodeMessage message = new SynchNodeMessage();
        message.setTask(taskModel);
        message.setGraph(GraphModel());
        message.setVariable(wf.getVariable());
        message.setMachineNode(taskModel.isMachineDecision());
        message.setEndNode(taskModel.isEndway());
        message.setExecutorCode(getProcessVariable().getAuthor());
        message.setExecutorName(getProcessVariable().getAuthorName());
        message.setProcessUUID(getProcessVariable().getProcess());
        message.setSiteID(getProcessVariable().getSite());
        message.setZone(getProcessVariable().getZone());
        message.setContext(getProcessVariable().getContext());
        loadBusiness(PushSynEventBO.class).message(message);
        AbstractBusiness nodeBusiness = null;
        String node_type = token.getNode().getType();
        logger.debug("executeCompleted: Business type {}", node_type);
        // A node type with no registered business data runs no node hook, but its out-services
        // still run.
        BusinessDataDTO businessData = WorkflowBizNodeManager.INSTANCE.cache().getItem(node_type);
        if (businessData != null && StringUtils.hasLength(businessData.getBeanName())) {
            logger.debug("Load CDI bean of business: {}", businessData.getClazz());
            // Here the bean is resolved by name and class from the node business data, whereas
            // business resolves it by class through the register.
            nodeBusiness = (AbstractBusiness) WebContext.INSTANCE.cache().getBean(businessData.getBeanName(), businessData.getClazz());
            if (nodeBusiness != null) {
                nodeBusiness.setCtx(this);
                try {
                    nodeBusiness.afterNodeCompleted(taskModel);
                } catch (Throwable ex) {
                    logger.warn("Execute business {} fail. {}", businessData.getBeanName(), ex);
                }
            }
        }
        //execute out services of this node
        serviceOutExecute(taskModel);
    }

    /**
     * Callback service when service completed completed
     *
     * @param model is taskModel
     */
    private void serviceOutExecute(TaskModel model) {
        AbstractBusiness svcBean;
        //execute service callback service after completed
        if (!CollectionUtils.isEmpty(svcOut)) {
            logger.debug("Execute out services: {}", svcOut.size());
            for (String svc : svcOut) {
                logger.debug("Load bean {} of business.", svc);
                Class clazz = WorkflowBizRegisterManager.INSTANCE.register().getItem(svc);
                svcBean = (AbstractBusiness) WebContext.INSTANCE.cache().getBean(svc, clazz);
                if (svcBean != null) {
                    svcBean.setCtx(this);
                    try {
                        svcBean.afterNodeCompleted(model);
                    } catch (Throwable ex) {
                        logger.warn("Execute business {} fail. {}", svc, ex);
                    }
                }
            }
        }

    }

    /**
     * Push message to image with user callback
     *
     * @param taskModel is data of process. The model maybe can override to
     * @param site selected site code of user
     * @param url this url of task to follow process and redirect current
     * request view task.
     * @param authorCode selected actor of action
     * @param authorName data view
     */
    protected void pushMessage(TaskModel taskModel, String site, String url, String authorCode, String authorName) {
        // Nothing is sent for a null task or when no users were collected.
        if (taskModel != null && !CollectionUtils.isEmpty(getUsers())) {
            pushMessage(site, taskModel.getUuid(), taskModel.getBrief(), url, authorCode, authorName);
        }
    }

    /**
     * Push message to image with user callback
     *
     * @param site selected site code of user
     * @param uuid this uuid of task to follow process and redirect current
     * request view task.
     * @param brief data view
     * @param url this url of task to follow process and redirect current
     * request view task.
     * @param authorCode selected actor of action
     * @param authorName data view
     */
    protected final void pushMessage(String site, String uuid, String brief, String url, String authorCode, String authorName) {
        // The redirect URL goes in the attributes and the task ID goes in the data passed to the
        // notifier.
        Map attrs = new HashMap();
        attrs.put("redirectURL", url);
        Map data = new HashMap();
        data.put("taskID", uuid);
        loadBusiness(ActivityNotifyBO.class).notifyUpdate(site, uuid, ProcessConstant.WORKFLOW_APPLICATION, authorCode, authorName, brief, getUsers(), attrs, data);
    }

    /**
     * get resource xform from context
     *
     * @param path file name of xform, this file will be put in bean
     * @return XInputSource
     */
    protected XInputSource getXformResource(String path) {
        return getXformResource(this.getClass(), path);
    }

    /**
     * get resource xform from context
     *
     * @param clazz parent class of path can be upper or down
     * @param path file name of xform, this file will be put in bean
     * @return XInputSource
     */
    protected XInputSource getXformResource(Class<?> clazz, String path) {
        // Paths are resolved under /META-INF/, so "Hello.xml" loads "/META-INF/Hello.xml". A path
        // already starting with "/META-INF/" is used as it is.
        if (path.startsWith("/META-INF/")) {
            return new StreamInputSource(clazz.getResourceAsStream(path));
        }
        return new StreamInputSource(clazz.getResourceAsStream("/META-INF/" + path));
    }

    /**
     * update all user on account have member compatible with this process.
     *
     * @param actors
     */
    private void addActorUsers(List<String> actors) {
        if (CollectionUtils.isEmpty(actors)) {
            return;
        }
        // Actor mappings are resolved within the current zone and context only.
        SearchDTO<ActorMapModel> actorMaps = actorMapBO.queryByContext(
                getProcessVariable().getZone(),
                getProcessVariable().getContext(),
                actors);
        if (actorMaps != null && actorMaps.getTotal() > 0) {
            for (ActorMapModel actor : actorMaps.getItems()) {
                // Members are added without duplicates, and the list keeps accumulating across
                // calls on this instance.
                for (String user : actor.getMembers()) {
                    if (!this.getUsers().contains(user)) {
                        this.getUsers().add(user);
                    }
                }
            }
        }
    }

    /**
     * get name of current graph process. Has two type. The root and the sub
     * graph.
     *
     * @return graph name
     */
    private String getCurrentGraphName() {
        String currentGraphName = getGraph().getName();
        logger.debug("Root graph {}", currentGraphName);
        // A node inside an external uses the sub graph's name. Otherwise the root graph name is
        // used.
        if (getExternal() != null) {
            currentGraphName = getExternal().getExternalGraph().getName();
            logger.debug("The sub of graph {}", currentGraphName);
        }
        return currentGraphName;
    }
}
