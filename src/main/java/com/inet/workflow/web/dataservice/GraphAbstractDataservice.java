/*
 * Provides shared request handlers for a process-graph editor: each protected method reads its
 * parameters from a request map and loads the stored graph for a zone. On missing input or data,
 * it adds a ViolationDTO to the calling action and throws WebOSBOException. Editing handlers parse
 * the graph XML into an EditorGraph and change one node. Then graphUpdate exports, re-parses and
 * stores the graph, and attributeTaskUpdate rewrites the matching task record's position,
 * properties, attributes and service lists. After a change, or on load, the node handlers call the
 * externalBusiness hook with a status code that subclasses may act on.
 */
package com.inet.workflow.web.dataservice;

import com.googlecode.sarasvati.JoinType;
import com.inet.workflow.web.ProcessConstant;
import com.inet.workflow.web.bo.GraphProcessBO;
import com.inet.workflow.web.bo.TaskNodeBO;
import com.inet.workflow.web.cache.WorkflowBizNodeManager;
import com.inet.workflow.web.cache.WorkflowBizRegisterManager;
import com.inet.workflow.web.data.BusinessDataDTO;
import com.inet.workflow.web.data.VersionState;
import com.inet.workflow.web.graph.model.EditorGraph;
import com.inet.workflow.web.graph.model.EditorGraphFactory;
import com.inet.workflow.web.graph.model.ExternalState;
import com.inet.workflow.web.graph.model.NodeState;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.workflow.web.model.TaskNodeModel;
import com.inet.workflow.web.util.BusinessUtil;
import com.inet.workflow.web.util.TemplateUtils;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.util.XParamUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GraphAbstractDataservice extends DataServiceMarker {

    /**
     * Shared with subclasses, so their log lines carry this class's name.
     */
    protected static final Logger             logger          = LoggerFactory.getLogger(GraphAbstractDataservice.class);

    /**
     * Store for process graphs, reached through getGraphBO; it loads graphs by zone or version and
     * saves them with their task nodes and arcs.
     */
    @Inject
    private GraphProcessBO                    graphBO;

    /**
     * Store for task node records, reached through getTaskNodeBO; it loads tasks by id, UUID or
     * name and writes their attributes.
     */
    @Inject
    private TaskNodeBO                        taskNodeBO;

    /**
     * Request key read by both creation and update, so the two handlers stay on the same parameter
     * name.
     */
    private static final String               JOIN_TYPE_PARAM = "joinType";

    protected GraphProcessBO getGraphBO() {
        return graphBO;
    }
    
    protected TaskNodeBO getTaskNodeBO() {
        return taskNodeBO;
    }

    /**
     * Empty by default, so subclasses that ignore graph events need not override it. Callers here
     * pass -1 after adding an external node, 0 after creating a node, 1 after an update, 2 after a
     * delete and 3 after a load, always once the graph change has been stored.
     */
    protected void externalBusiness(GraphProcessModel model, String nodeName, int status) throws WebOSBOException {
    };

    /**
     * Validates that an arc can be drawn between two existing nodes without changing anything. The
     * four keys graph, from, to and zone must all be non-empty. The result is an Object array of
     * exactly three items in a fixed order, graph model then source task then target task, and
     * callers must cast by that position.
     */
    protected Object[] graphArcCheck(final AbstractBaseAction operation, final Map<String, Object> requestData)
            throws WebOSBOException {
        final String processId = XParamUtils.getString("graph", requestData);
        final String fromId = XParamUtils.getString("from", requestData);
        final String toId = XParamUtils.getString("to", requestData);
        final String zone = XParamUtils.getString("zone", requestData);
        if (!StringUtils.hasLength(processId) || !StringUtils.hasLength(toId) || !StringUtils.hasLength(zone)
                || !StringUtils.hasLength(fromId)) {
            logger.error("The graph/from and to nodes are required.");
            operation.getViolation().add(new ViolationDTO("PROCESS_INFO", "PROCESS_INFO", 1, "PROCESS_INFO_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // Looked up by zone, so a graph id from another zone fails here just as a missing id
        // would.
        GraphProcessModel graphModel = getGraphBO().loadByZone(processId, zone);
        if (graphModel == null) {
            logger.error("The graph {} is not found or not in design model or invalidate site request.",
                    processId);
            operation.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // Both ends are resolved by UUID within the same process, so a node id from a different
        // graph is rejected as not found.
        TaskNodeModel from = getTaskNodeBO().loadByUUID(fromId, processId, null);
        if (from == null) {
            logger.error("The node {} is not found in graph {}.", fromId, processId);
            operation.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        TaskNodeModel to = getTaskNodeBO().loadByUUID(toId, processId, null);
        if (to == null) {
            logger.error("The node {} is not found in graph {}.", toId, processId);
            operation.getViolation().add(new ViolationDTO("NODE_ID", "NODE_ID", 1, "NODE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        return new Object[] {
                graphModel,
                from,
                to };
    }

    /**
     * Adds a reference to another process as an external node. Unlike the other handlers it loads
     * only the DESIGN version of the graph and logs its failures at debug level. All four keys
     * graph, name, process and zone are required.
     */
    protected GraphProcessModel graphNodeExternal(final AbstractBaseAction operation,
            final Map<String, Object> requestData) throws WebOSBOException {
        final String processId = XParamUtils.getString("graph", requestData);
        final String name = XParamUtils.getString("name", requestData);
        final String nestedGraph = XParamUtils.getString("process", requestData);
        final String zone = XParamUtils.getString("zone", requestData);
        if (!StringUtils.hasLength(processId) || !StringUtils.hasLength(name) || !StringUtils.hasLength(zone)
                || !StringUtils.hasLength(nestedGraph)) {
            logger.debug("The graph/name/zone and process are required.");
            operation.getViolation().add(new ViolationDTO("PROCESS_INFO", "PROCESS_INFO", 1, "PROCESS_INFO_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        GraphProcessModel graphModel = getGraphBO().loadByVersion(processId, zone, VersionState.DESIGN);
        if (graphModel == null) {
            logger.debug("The graph {} is not found or not in design model or invalidate site request.",
                    processId);
            operation.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // A null result means the stored content could not be read as a graph, which is reported
        // as bad XML rather than as a missing process.
        EditorGraph content = EditorGraphFactory.loadFromXml(graphModel.getContent());
        if (content == null) {
            logger.debug("The graph {} is not contained any validate content.", processId);
            operation.getViolation().add(new ViolationDTO("PROCESS_XML", "PROCESS_XML", 1, "PROCESS_XML_BAD"));
            throw new WebOSBOException("Bad request!");
        }
        // Missing coordinates default to 0, and the node is placed at whatever values arrive,
        // including 0.
        int x = XParamUtils.getInteger("x", requestData, 0);
        int y = XParamUtils.getInteger("y", requestData, 0);
        logger.debug("Position of x{} and y{}", x, y);
        // The "process" parameter becomes the nested graph reference of the new external node; the
        // third constructor argument is left null.
        ExternalState node = new ExternalState(name, nestedGraph, null);
        node.setX(x);
        node.setY(y);
        content.addExternal(node);
        // The XML must be stored first, because attributeTaskUpdate looks the task up by name and
        // the task list is rebuilt by graphUpdate.
        graphUpdate(operation, content, graphModel);
        // update business properties
        attributeTaskUpdate(processId,
                zone,
                XParamUtils.getString("context", requestData),
                name,
                x,
                y,
                TemplateUtils.getBusinessProperies(content, name),
                requestData);
        this.externalBusiness(graphModel, name, -1);
        return graphModel;
    }

    /**
     * Creates a business node. The node type falls back to the default business type when it is
     * empty or not in the node cache. The join type falls back to OR when it is not an exact
     * JoinType constant name. Only request values whose keys match the business class's properties
     * become custom properties.
     */
    protected GraphProcessModel graphNodeCreation(final AbstractBaseAction operation, final Map<String, Object> requestData)
            throws WebOSBOException {
        final String processId = XParamUtils.getString("graph", requestData);
        final String name = XParamUtils.getString("name", requestData);
        String type = XParamUtils.getString("type", requestData);
        // The fallback runs before the required-field check, so an unknown type never fails the
        // request by itself. It fails only if the default type is also unregistered, which the
        // definition check below catches.
        if (!StringUtils.hasLength(type) || WorkflowBizNodeManager.INSTANCE.cache().getItem(type) == null) {
            type = ProcessConstant.WORKFLOW_DEFAULT_BUSINESS;
        }
        final String zone = XParamUtils.getString("zone", requestData);
        if (!StringUtils.hasLength(processId) || !StringUtils.hasLength(name) || !StringUtils.hasLength(zone)) {
            logger.error("The graph/name and type are required.");
            operation.getViolation().add(new ViolationDTO("PROCESS_INFO", "PROCESS_INFO", 1, "PROCESS_INFO_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        logger.debug("The {} type in business.", type);
        BusinessDataDTO definition = WorkflowBizNodeManager.INSTANCE.cache().getItem(type);
        if (definition == null) {
            logger.error("The {} type is not registed as business.", type);
            operation.getViolation().add(new ViolationDTO("BUSINESS_TYPE", "BUSINESS_TYPE", 1, "BUSINESS_TYPE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        GraphProcessModel graphModel = getGraphBO().loadByZone(processId, zone);
        if (graphModel == null) {
            logger.error("The graph {} is not found or not in design model or invalidate site request.",
                    processId);
            operation.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        logger.debug("The {} content in graph.", graphModel.getContent());
        EditorGraph content = EditorGraphFactory.loadFromXml(graphModel.getContent());
        if (content == null) {
            logger.error("The graph {} is not contained any validate content.", processId);
            operation.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        String joinType = XParamUtils.getString(JOIN_TYPE_PARAM, requestData);
        // Guarding here keeps JoinType.valueOf below from throwing. For example, "or" in lower
        // case is not an exact constant name, so it becomes OR.
        if (!isJoinType(joinType)) {
            joinType = JoinType.OR.name();
        }
        String joinParam = XParamUtils.getString("joinParam", requestData);
        boolean startNode = XParamUtils.getBoolean("start", requestData, false);
        String guard = XParamUtils.getString("guard", requestData);
        int x = XParamUtils.getInteger("x", requestData, 0);
        int y = XParamUtils.getInteger("y", requestData, 0);
        logger.debug("Position of x{} and y{}", x, y);
        List<String> properties = BusinessUtil.getProperties(definition.getClazz());
        Map<String, String> custom = new HashMap<String, String>();
        // Empty or missing values are skipped. For example, properties [owner, due] with only
        // owner=alice sent give custom = {owner=alice}.
        for (String key : properties) {
            String value = XParamUtils.getString(key, requestData);
            if (StringUtils.hasLength(value)) {
                custom.put(key, value);
            }
        }
        logger.debug("Create node with {} type.", joinType);
        NodeState node = new NodeState(new String(name.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8), type, JoinType.valueOf(joinType), joinParam, startNode,
                guard, custom);
        node.setX(x);
        node.setY(y);
        logger.debug("Add node {} to graph.", node);
        content.addNode(node);
        // After the new node is in place, a node with the template's blank-node name is taken out
        // if one exists.
        NodeState removedState = content.findNodeByName(TemplateUtils.BLANK_NODE_NAME);
        if (removedState != null) {
            content.removeNode(removedState);
        }
        logger.debug("Updating this graph...");
        graphUpdate(operation, content, graphModel);
        // update business properties
        attributeTaskUpdate(processId,
                zone,
                XParamUtils.getString("context", requestData),
                name,
                x,
                y,
                TemplateUtils.getBusinessProperies(content, name),
                requestData);
        // external business call
        this.externalBusiness(graphModel, name, 0);
        return graphModel;
    }

    /**
     * Updates an existing node's settings from the request; the task is found by its id and the
     * graph node by the task's node name. If the task's type has no cached business definition,
     * nothing is changed or stored, no error is raised, and the loaded graph model is returned as
     * is.
     */
    protected GraphProcessModel graphNodeUpdate(final AbstractBaseAction operation, final Map<String, Object> requestData)
            throws WebOSBOException {
        final String processId = XParamUtils.getString("graph", requestData);
        final String taskId = XParamUtils.getString("task", requestData);
        final String zone = XParamUtils.getString("zone", requestData);
        if (!StringUtils.hasLength(processId) || !StringUtils.hasLength(zone) || !StringUtils.hasLength(taskId)) {
            logger.error("The graph/task are required.");
            operation.getViolation().add(new ViolationDTO("PROCESS_INFO", "PROCESS_INFO", 1, "PROCESS_INFO_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        GraphProcessModel graphModel = getGraphBO().loadByZone(processId, zone);
        if (graphModel == null) {
            logger.error("The graph {} is not found or not in design model or invalidate site request.",
                    processId);
            operation.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        TaskNodeModel model = getTaskNodeBO().load(taskId);
        if (model == null) {
            logger.error("The task {} is not found.", taskId);
            operation.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        String nodeName = model.getNodeName();
        BusinessDataDTO definition = WorkflowBizNodeManager.INSTANCE.cache().getItem(model.getType());
        if (definition != null) {
            List<String> properties = BusinessUtil.getProperties(definition.getClazz());
            EditorGraph content = EditorGraphFactory.loadFromXml(graphModel.getContent());
            if (content == null) {
                logger.error("The graph {} is not contained any validate content.", processId);
                operation.getViolation()
                        .add(new ViolationDTO("PROCESS_XML", "PROCESS_XML", 1, "PROCESS_XML_BAD"));
                throw new WebOSBOException("Bad request!");
            }
            NodeState node = content.findNodeByName(nodeName);
            if (node == null) {
                logger.error("The graph {} is not contained {} node.", processId, nodeName);
                operation.getViolation().add(
                        new ViolationDTO("NODE_NAME", "NODE_NAME", 1, "NODE_NAME_MISSED"));
                throw new WebOSBOException("Bad request!");
            }
            // Only keys with non-empty values are written, so existing custom properties cannot be
            // cleared through this handler, only replaced.
            for (String key : properties) {
                String value = XParamUtils.getString(key, requestData);
                if (StringUtils.hasLength(value)) {
                    node.getCustomProperties().put(key, value);
                }
            }
            //overwrite node properties which associated with this node.
            String value = XParamUtils.getString(JOIN_TYPE_PARAM, requestData);
            // An absent or non-matching join type leaves the node's current join type in place
            // instead of resetting it.
            if (isJoinType(value)) {
                node.setJoinType(JoinType.valueOf(value));
            }
            value = XParamUtils.getString("joinParam", requestData);
            if (StringUtils.hasLength(value)) {
                node.setJoinParam(value);
            }
            // The nullable Boolean overload separates "not sent" from false, so a missing start
            // flag keeps the current value.
            Boolean start = XParamUtils.getBoolean("start", requestData);
            if (start != null) {
                node.setStart(start);
            }
            value = XParamUtils.getString("guard", requestData);
            if (StringUtils.hasLength(value)) {
                node.setGuard(value);
            }
            int x = XParamUtils.getInteger("x", requestData, 0);
            // Only positive coordinates move the node, so 0 or a missing value keeps its stored
            // position. For example, x=0,y=120 changes only y on the graph node.
            if (x > 0) {
                node.setX(x);
            }
            int y = XParamUtils.getInteger("y", requestData, 0);
            if (y > 0) {
                node.setY(y);
            }
            logger.debug("Updating this graph...");
            // This rewrites both the graph XML and the task list before the task record is
            // reloaded by name in attributeTaskUpdate.
            graphUpdate(operation, content, graphModel);
            // update business properties
            attributeTaskUpdate(processId,
                    zone,
                    XParamUtils.getString("context", requestData),
                    nodeName,
                    x,
                    y,
                    TemplateUtils.getBusinessProperies(content, nodeName),
                    requestData);
            // fire business change listener
            this.externalBusiness(graphModel, nodeName, 1);
        }
        return graphModel;
    }

    /**
     * Moves a node and refreshes its task record without touching its join, start, guard or custom
     * settings. If the task's type has no cached definition, it returns the loaded model and does
     * nothing.
     */
    protected GraphProcessModel graphNodeAttributeUpdate(final AbstractBaseAction operation,
            final Map<String, Object> requestData) throws WebOSBOException {
        final String processId = XParamUtils.getString("graph", requestData);
        final String taskId = XParamUtils.getString("task", requestData);
        final String zone = XParamUtils.getString("zone", requestData);
        if (!StringUtils.hasLength(processId) || !StringUtils.hasLength(zone) || !StringUtils.hasLength(taskId)) {
            logger.error("The graph/task are required.");
            operation.getViolation().add(new ViolationDTO("PROCESS_INFO", "PROCESS_INFO", 1, "PROCESS_INFO_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        GraphProcessModel graphModel = getGraphBO().loadByZone(processId, zone);
        if (graphModel == null) {
            logger.error("The graph {} is not found or not in design model or invalidate site request.",
                    processId);
            operation.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        TaskNodeModel model = getTaskNodeBO().load(taskId);
        if (model == null) {
            logger.error("The task {} is not found.", taskId);
            operation.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        String nodeName = model.getNodeName();
        BusinessDataDTO definition = WorkflowBizNodeManager.INSTANCE.cache().getItem(model.getType());
        if (definition != null) {
            EditorGraph content = EditorGraphFactory.loadFromXml(graphModel.getContent());
            if (content == null) {
                logger.error("The graph {} is not contained any validate content.", processId);
                operation.getViolation().add(
                        new ViolationDTO("PROCESS_XML", "PROCESS_XML", 1, "PROCESS_XML_MISSED"));
                throw new WebOSBOException("Bad request!");
            }
            NodeState node = content.findNodeByName(nodeName);
            if (node == null) {
                logger.error("The graph {} is not contained {} node.", processId, nodeName);
                operation.getViolation().add(
                        new ViolationDTO("NODE_NAME", "NODE_NAME", 1, "NODE_NAME_MISSED"));
                throw new WebOSBOException("Bad request!");
            }
            // The same positive-only rule as graphNodeUpdate applies to the parsed node. No
            // graphUpdate call follows here, so only attributeTaskUpdate writes the task record.
            int x = XParamUtils.getInteger("x", requestData, 0);
            if (x > 0) {
                node.setX(x);
            }
            int y = XParamUtils.getInteger("y", requestData, 0);
            if (y > 0) {
                node.setY(y);
            }
            attributeTaskUpdate(processId,
                    zone,
                    XParamUtils.getString("context", requestData),
                    nodeName,
                    x,
                    y,
                    TemplateUtils.getBusinessProperies(content, nodeName),
                    requestData);
            // fire business change listener
            this.externalBusiness(graphModel, nodeName, 1);
        }
        return graphModel;
    }

    /**
     * Removes a node by task id. A basic node is searched for first; if none matches the name, an
     * external node is searched for. When neither matches, nothing is stored, no hook fires, and
     * the model is returned without an error.
     */
    protected GraphProcessModel graphNodeDelete(final AbstractBaseAction operation, final Map<String, Object> requestData)
            throws WebOSBOException {
        final String processId = XParamUtils.getString("graph", requestData);
        final String taskId = XParamUtils.getString("task", requestData);
        final String zone = XParamUtils.getString("zone", requestData);
        if (!StringUtils.hasLength(processId) || !StringUtils.hasLength(zone) || !StringUtils.hasLength(taskId)) {
            logger.error("The graph/task are required.");
            operation.getViolation().add(new ViolationDTO("PROCESS_INFO", "PROCESS_INFO", 1, "PROCESS_INFO_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        logger.debug("Node {} and graph {} are accepted", taskId, processId);
        GraphProcessModel graphModel = getGraphBO().loadByZone(processId, zone);
        if (graphModel == null) {
            logger.error("The graph {} is not found or not in design model or invalidate site request.",
                    processId);
            operation.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        EditorGraph content = EditorGraphFactory.loadFromXml(graphModel.getContent());
        if (content == null) {
            logger.error("The graph {} is not contained any validate content.", processId);
            operation.getViolation().add(new ViolationDTO("PROCESS_XML", "PROCESS_XML", 1, "PROCESS_XML_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        TaskNodeModel task = getTaskNodeBO().loadByUUID(taskId, processId, null);
        if (task == null) {
            logger.error("The node {} is not found in graph {}.", taskId, processId);
            operation.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // Counts only basic nodes, so a graph with one basic node cannot lose a node here, even
        // when the target is an external one.
        if (content.getNodes().size() <= 1) {
            logger.error("Last node cannot removed.");
            operation.getViolation().add(new ViolationDTO("NODE_SEAL", "NODE_SEAL", 1, "NODE_SEALED"));
            throw new WebOSBOException("Bad request!");
        }
        String nodeName = task.getNodeName();
        logger.debug("node {} will be removed", nodeName);
        boolean isNodeRemoved = false;
        NodeState node = content.findNodeByName(nodeName);
        if (node != null) {
            logger.debug("Found from this basic graph {}", node);
            content.removeNode(node);
            isNodeRemoved = true;
        } else {
            logger.debug("This node is extenal graph, find from extenal");
            ExternalState external = content.findExternalByName(nodeName);
            if (external != null) {
                logger.debug("Found {} node from extenal graph {}", external, nodeName);
                content.removeExternal(external);
                isNodeRemoved = true;
            }
        }
        // Storing and notifying happen only after a real removal, so a name found in neither list
        // leaves the stored graph untouched.
        if (isNodeRemoved) {
            logger.debug("Update this graph");
            graphUpdate(operation, content, graphModel);
            // fire business change listener
            this.externalBusiness(graphModel, nodeName, 2);
        }
        return graphModel;
    }

    /**
     * Serializes the edited graph back to XML, stores it on the model and re-parses it. The parse
     * fills the task node list and per-node arc map that are handed to the store. If the
     * export yields an empty string, nothing is parsed or stored and no error is raised.
     */
    protected void graphUpdate(final AbstractBaseAction operation, final EditorGraph content,
            final GraphProcessModel graphModel) throws WebOSBOException {
        // Assigned only inside the try, and read only there, since each catch ends by throwing.
        final Object[] parseResult;
        String xmlContent = null;
        try {
            xmlContent = EditorGraphFactory.exportToXml(content);
        } catch (final IOException e) {
            logger.error("IOException:", e);
            operation.getViolation().add(
                    new ViolationDTO("PROCESS_XML", "PROCESS_XML", 1, "PROCESS_XML_BAD"));
            throw new WebOSBOException("Bad request!");
        }
        if (StringUtils.hasLength(xmlContent)) {
            // Raw collections that the parser fills in place; they carry the rebuilt task nodes
            // and arcs to the store.
            List taskNodeList = new ArrayList();
            Map arcs = new HashMap();
            // The new XML is set on the model before parsing, so it is already changed on the
            // caller's object even if parsing then throws.
            graphModel.setContent(xmlContent);
            //recalculate the define properties.
            try {
                parseResult = TemplateUtils.graphProcessParser(xmlContent,
                        content,
                        taskNodeList,
                        arcs);
                // Index 1 of the parser's result holds the node types that are copied onto the
                // graph model.
                List nodeTypes = (List)parseResult[1];
                logger.debug("Node type {}", nodeTypes.size());
                graphModel.setNodeTypes(nodeTypes);
            } catch (FileNotFoundException e) {
                logger.error("The template file is not found.", e);
                operation.getViolation().add(
                        new ViolationDTO("PROCESS_XML", "PROCESS_XML", 1, "PROCESS_XML_NOT_FOUND"));
                throw new WebOSBOException("Bad request!");
            } catch (IOException e) {
                logger.error("The content of template is not loaded.", e);
                operation.getViolation().add(
                        new ViolationDTO("PROCESS_XML", "PROCESS_XML", 1, "PROCESS_XML_BAD"));
                throw new WebOSBOException("Bad request!");
            } catch (Exception e) {
                logger.error("The xml process is not well-defined.", e);
                operation.getViolation().add(
                        new ViolationDTO("PROCESS_XML", "PROCESS_XML", 1, "PROCESS_XML_BAD"));
                throw new WebOSBOException("Bad request!");
            }
            getGraphBO().update(graphModel, taskNodeList, arcs);
        }
    }

    /**
     * Loads a task for display: the context's attribute overrides are applied first. Then, for
     * non-external tasks with a cached business definition, each business property appears as an
     * attribute. Stored custom properties overwrite those values. The hook is called with status 3
     * whether or not the definition exists.
     */
    protected TaskNodeModel graphNodeLoad(final AbstractBaseAction operation, final Map<String, Object> requestData)
            throws WebOSBOException {
        final String taskId = XParamUtils.getString("task", requestData);
        final String processId = XParamUtils.getString("graph", requestData);
        final String zone = XParamUtils.getString("zone", requestData);
        if (!StringUtils.hasLength(processId) || !StringUtils.hasLength(zone) || !StringUtils.hasLength(taskId)) {
            logger.debug("The graph/task are required.");
            operation.getViolation().add(new ViolationDTO("PROCESS_INFO", "PROCESS_INFO", 1, "PROCESS_INFO_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        GraphProcessModel graphModel = getGraphBO().loadByZone(processId, zone);
        if (graphModel == null) {
            logger.debug("The graph {} is not found or not in design model or invalidate site request.",
                    processId);
            operation.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        TaskNodeModel task = getTaskNodeBO().load(taskId);
        if (task == null) {
            logger.debug("The task {} is not found.", taskId);
            operation.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // apply the attributes of the given context.
        getTaskNodeBO().overridAttribute(task, XParamUtils.getString("context", requestData));
        String nodeName = task.getNodeName();
        BusinessDataDTO definition = WorkflowBizNodeManager.INSTANCE.cache().getItem(task.getType());
        // External nodes and unregistered types skip attribute filling and keep only what
        // overridAttribute set.
        if (definition != null && !task.isExternal()) {
            List<String> attributes = BusinessUtil.getProperties(definition.getClazz());
            for (String key : attributes) {
                // Seeds every property key with an empty string, so the result lists all of them
                // even when unset. For example, properties [owner, due] with custom {owner=alice}
                // give owner=alice and due="".
                task.getAttributes().element(key, "");
            }
            // load node properties from the node state.
            Map<String, String> customProperties = task.getCustomProperties();
            // Custom keys that are not business properties are copied as well, and they overwrite
            // any attribute of the same name.
            if (!CollectionUtils.isEmpty(customProperties)) {
                for (String key : customProperties.keySet()) {
                    task.getAttributes().element(key, customProperties.get(key));
                }
            }
        }
        // fire business load listener
        this.externalBusiness(graphModel, nodeName, 3);
        return task;
    }

    /**
     * An exact, case-sensitive match against the JoinType constant names; null or empty gives
     * false. It lets callers decide on a fallback instead of catching valueOf's
     * IllegalArgumentException.
     */
    private static boolean isJoinType(final String name) {
        if (!StringUtils.hasLength(name)) {
            return false;
        }
        for (JoinType joinType : JoinType.values()) {
            if (joinType.name().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites the task record named nodeName in the given graph and context from the request.
     * When no task matches, the method returns silently with nothing written. The customProperties
     * argument replaces the task's set wholesale, and the final update stores the task under its
     * own UUID.
     */
    private void attributeTaskUpdate(final String graphId, final String zone, final String context,
            final String nodeName, int x, int y, Map<String, String> customProperties, Map<String, Object> requestData) {
        //over write the task model attributes.
        TaskNodeModel task = getTaskNodeBO().loadByName(graphId, context, nodeName);
        if (task != null) {
            task.setZone(zone);
            // keep the stored position when no position is given.
            if (x > 0 || y > 0) {
                task.setX(x);
                task.setY(y);
            }
            task.setCustomProperties(customProperties);
            // collect the attributes passed with a '_' prefix.
            boolean hasAttributeChanged = false;
            JSONObject customNewProperties = new JSONObject();
            if (requestData != null) {
                // A key such as "_owner" with value "x" becomes attribute owner=x. Null values and
                // keys without the prefix are ignored.
                for (String key : requestData.keySet()) {
                    Object value = requestData.get(key);
                    if (key.startsWith("_") && value != null) {
                    	customNewProperties.element(key.substring(1), value);
                        hasAttributeChanged = true;
                    }
                }
            }
            //overwrite node multi decision.
            task.setMultiDecision(XParamUtils.getBoolean("multiDecision", requestData, task.isMultiDecision()));
            // The attribute store is written only when at least one prefixed key arrived, so an
            // ordinary request leaves context attributes alone.
            if (hasAttributeChanged) {
            	getTaskNodeBO().updateAttribute(task, context, customNewProperties);
            }
            //overwrite web service claim.
            String svcs = XParamUtils.getString("svcIn", requestData);
            // The list is cleared before the parameter is read, so a request without svcIn leaves
            // the task with no inbound services.
            task.getSvcIn().clear();
            if (StringUtils.hasLength(svcs)) {
                // Items are split on commas without trimming, and are kept only if registered and
                // not yet listed. For example, "a,b,a" with a and b registered gives [a, b], and "
                // b" matches only if registered with the space.
                for (String key : svcs.split(",")) {
                    if (WorkflowBizRegisterManager.INSTANCE.register().contains(key) && !task.getSvcIn().contains(key)) {
                    	task.getSvcIn().add(key);
                    }
                }
            }
            svcs = XParamUtils.getString("svcOut", requestData);
            // The same clear-then-refill rule as svcIn applies, so a missing svcOut empties the
            // outbound list.
            task.getSvcOut().clear();
            if (StringUtils.hasLength(svcs)) {
                for (String key : svcs.split(",")) {
                    if (WorkflowBizRegisterManager.INSTANCE.register().contains(key) && !task.getSvcOut().contains(key)) {
                    	task.getSvcOut().add(key);
                    }
                }
            }
            //update to storage
            getTaskNodeBO().update(task.getUuid(), task);
        }
    }
}
