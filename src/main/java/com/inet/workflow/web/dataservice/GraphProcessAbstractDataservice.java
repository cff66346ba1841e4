/*
 * Base for the workflow process definition services: subclasses call its create, update, delete
 * and copy operations from their service method. Input comes from the action's bound
 * GraphProcessModel (create, update) or from named request parameters (delete, copy), and stored
 * processes are looked up by uuid within a zone, narrowed to a service when one is given. Every
 * rejection first adds a ViolationDTO to the action and then throws WebOSBOException. Supplied XML
 * is parsed into an EditorGraph and then into task nodes and arcs stored with the process, and
 * after a successful create, full update or delete the externalBusiness hook runs.
 */
package com.inet.workflow.web.dataservice;

import com.inet.workflow.web.ProcessConstant;
import com.inet.workflow.web.bo.ArcConditionBO;
import com.inet.workflow.web.bo.ArcExConditionBO;
import com.inet.workflow.web.bo.GraphProcessBO;
import com.inet.workflow.web.bo.ProcessActorBO;
import com.inet.workflow.web.bo.ProcessInstanceBO;
import com.inet.workflow.web.bo.TaskNodeAttributeBO;
import com.inet.workflow.web.bo.TaskNodeBO;
import com.inet.workflow.web.data.VersionState;
import com.inet.workflow.web.graph.model.EditorGraph;
import com.inet.workflow.web.graph.model.EditorGraphFactory;
import com.inet.workflow.web.model.ArcConditionModel;
import com.inet.workflow.web.model.ArcExCondition;
import com.inet.workflow.web.model.GraphProcessModel;
import com.inet.workflow.web.model.ProcessActorModel;
import com.inet.workflow.web.model.TaskNodeAttribute;
import com.inet.workflow.web.model.TaskNodeModel;
import com.inet.workflow.web.util.TemplateUtils;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>GraphProcessAbstractDataservice</code> class is the abstraction of
 * Process Data
 */
public abstract class GraphProcessAbstractDataservice extends DataServiceMarker {

    private static final Logger logger = LoggerFactory.getLogger(GraphProcessAbstractDataservice.class);

    @Inject
    private GraphProcessBO      graphBO;

    @Inject
    private TaskNodeBO          taskNodeBO;

    /**
     * Consulted only by processDelete, to refuse deleting a process for which it reports existing
     * instances.
     */
    @Inject
    private ProcessInstanceBO   processInstanceBO;

    @Inject
    private ArcConditionBO      arcBO;

    /**
     * This and the two BOs below are used only by copyAdditionalAttributes, to carry per-context
     * records from a parent process to its copy.
     */
    @Inject
    private TaskNodeAttributeBO taskAttrBO;

    @Inject
    private ArcExConditionBO    arcExtBO;

    @Inject
    private ProcessActorBO      processActorBO;

    /**
     * Return bo object
     * 
     * @return the graphBO
     */
    protected GraphProcessBO getGraphBO() {
        return graphBO;
    }

    /**
     * Handle extra business link with the process
     * 
     * @param action is Action object
     * @param process is Process Object
     * @param operator is Operator flagged 0 is Create; 1 is Modify; 2 is Delete
     * @param requests is list of parameters in request
     */
    protected void externalBusiness(AbstractBaseAction action, GraphProcessModel process, int operator, Map<String, Object> requests) throws WebOSBOException {}

    /**
     * Creates a process from the model bound on the action: defaults are filled in, the XML
     * content is parsed into task nodes and arc lists, and all three are stored in one add call.
     * The creator always comes from the current principal and alias, overriding anything the
     * request sent.
     */
    protected GraphProcessModel processCreation(AbstractBaseAction action, Map<String, Object> requests) throws WebOSBOException {
        GraphProcessModel process = action.getModel(GraphProcessModel.class);
        // check
        if (process.getCreated() <= 0) {
            process.setCreated(new Date().getTime());
        }
        if (!StringUtils.hasLength(process.getContent())) {
            // With no content, a minimal definition is generated: one start node named "__blank",
            // with the process name, escaped for the attribute, as the definition name. The parse
            // below then still has something to read.
            process.setContent(String.format(TemplateUtils.BLANK_WORKFLOW_PROCESS, String.valueOf(process.getName()).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")));
        }
        // A blank or unknown version falls back to DESIGN.
        if (!StringUtils.hasLength(process.getVersion()) || VersionState.byName(process.getVersion()) == null) {
            process.setVersion(VersionState.DESIGN.name());
        }
        process.setCreatorCode(SecurityUtil.getPrincipal());
        process.setCreatorName(SecurityUtil.getAlias());
        // add new
        List<TaskNodeModel> actors = new ArrayList<TaskNodeModel>();
        // Both collections start empty and are filled in place by graphProcessParser, so they
        // reach the add only after a successful parse.
        Map<String, List<ArcConditionModel>> arcs = new HashMap<String, List<ArcConditionModel>>();
        // convert
        String xmlContent = process.getContent();
        try {
            // A null graph means the content could not be read as a graph, and it is rejected
            // before the template parse is attempted.
            EditorGraph graph = EditorGraphFactory.loadFromXml(xmlContent);
            if (graph == null) {
                logger.error("The content {} is validate.", xmlContent);
                action.getViolation().add(new ViolationDTO("PROCESS_XML", "PROCESS_XML", 1, "PROCESS_XML_BAD"));
                throw new WebOSBOException("Bad request!");
            }
            // The parser fills actors and arcs and returns two slots: the definition name, which
            // replaces any name sent in the request, and the list of node types found.
            Object[] parseResult = TemplateUtils.graphProcessParser(xmlContent, graph, actors, arcs);
            process.setName((String) parseResult[0]);
            List<String> nodeTypes = (List<String>) parseResult[1];
            logger.debug("Node type {}", nodeTypes.size());
            process.setNodeTypes(nodeTypes);
        } catch (FileNotFoundException e) {
            // FileNotFoundException has to precede its superclass IOException; it is the only case
            // reported as PROCESS_XML_NOT_FOUND, every other failure as PROCESS_XML_BAD.
            logger.error("The template file is not found.", e);
            action.getViolation().add(new ViolationDTO("PROCESS_XML", "PROCESS_XML", 1, "PROCESS_XML_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        } catch (IOException e) {
            logger.error("The content of template is not loaded.", e);
            action.getViolation().add(new ViolationDTO("PROCESS_XML", "PROCESS_XML", 1, "PROCESS_XML_BAD"));
            throw new WebOSBOException("Bad request!");
        } catch (Throwable e) {
            // Throwable also takes runtime exceptions and errors from the parser, so any parse
            // failure ends as the same bad-request violation.
            logger.error("The xml process is not well-defined.", e);
            action.getViolation().add(new ViolationDTO("PROCESS_XML", "PROCESS_XML", 1, "PROCESS_XML_BAD"));
            throw new WebOSBOException("Bad request!");
        }
        logger.debug("process has been completed");
        String uuid = getGraphBO().add(process, actors, arcs);
        // The uuid returned by add is the only success check; when it is empty the model comes
        // back without a uuid and the hook (operator 0) is skipped.
        if (StringUtils.hasLength(uuid)) {
            process.setUuid(uuid);
            // external business
            externalBusiness(action, process, 0, requests);
        }
        return process;
    }

    /**
     * Updates a stored process, found by uuid within the zone, and within the service when one is
     * given. A missing uuid, an unknown process or an ARCHIVED process is rejected. Only non-empty
     * request fields are copied onto the stored item. With isMetadataOnly, or without content, the
     * graph is left untouched and the hook is skipped.
     */
    protected GraphProcessModel processUpdate(boolean isMetadataOnly, AbstractBaseAction action, Map<String, Object> requests) throws WebOSBOException {
        // check id
        GraphProcessModel process = action.getModel(GraphProcessModel.class);
        if (!StringUtils.hasLength(process.getUuid())) {
            logger.error("The uuid must be required.");
            action.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // check process
        GraphProcessModel item = null;
        if (StringUtils.hasLength(process.getApplyToService())) {
            item = getGraphBO().loadByService(process.getUuid(), process.getZone(), process.getApplyToService());
        } else {
            item = getGraphBO().loadByZone(process.getUuid(), process.getZone());
        }
        if (item == null) {
            logger.error("The process {} is not found or invalidate site request.", process.getUuid());
            action.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_ID_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // Only ARCHIVED blocks an update; items in any other state may be changed.
        if (VersionState.ARCHIVED.name().equals(item.getVersion())) {
            logger.error("The process {} is with status {} is not allowed update.", process.getUuid(), item.getVersion());
            action.getViolation().add(new ViolationDTO("PROCESS_STATUS", "PROCESS_STATUS", 1, "PROCESS_STATUS_INVALIDATE"));
            throw new WebOSBOException("Bad request!");
        }
        // The stored version changes only when the request asks for DESIGN; any other requested
        // version, PRODUCTION included, is ignored, so this call can move a process back to design
        // but never forward.
        if (VersionState.DESIGN.name().equals(process.getVersion())) {
            item.setVersion(process.getVersion());
        }
        if (StringUtils.hasLength(process.getApplyToService())) {
            item.setApplyToService(process.getApplyToService());
        }
        if (StringUtils.hasLength(process.getBrief())) {
            item.setBrief(process.getBrief());
        }
        if (StringUtils.hasLength(process.getName())) {
            item.setName(process.getName());
        }
        // On this path the merged stored item is returned, whereas the full path below returns the
        // request model.
        if (isMetadataOnly || !StringUtils.hasLength(process.getContent())) {
            getGraphBO().update(item.getUuid(), item);
            return item;
        }
        // add new
        List<TaskNodeModel> actors = new ArrayList<TaskNodeModel>();
        Map<String, List<ArcConditionModel>> arcs = new HashMap<String, List<ArcConditionModel>>();
        // check content
        if (StringUtils.hasLength(process.getContent())) {
            // Content is set before parsing; a parse failure throws before any update is written,
            // so the stored content stays unchanged.
            item.setContent(process.getContent());
            try {
                // review validate XPDL
                EditorGraph graph = EditorGraphFactory.loadFromXml(process.getContent());
                if (graph == null) {
                    logger.error("The content {} is validate.", process.getContent());
                    action.getViolation().add(new ViolationDTO("PROCESS_XML", "PROCESS_XML", 1, "PROCESS_XML_BAD"));
                    throw new WebOSBOException("Bad request!");
                }
                // review template and content
                Object[] parseResult = TemplateUtils.graphProcessParser(process.getContent(), graph, actors, arcs);
                // As on create, the name declared in the XML overrides both the stored name and
                // any name just copied from the request.
                item.setName((String) parseResult[0]);
                List<String> nodeTypes = (List<String>) parseResult[1];
                logger.debug("Node type {}", nodeTypes.size());
                item.setNodeTypes(nodeTypes);
            } catch (FileNotFoundException e) {
                logger.error("The template file is not found.", e);
                action.getViolation().add(new ViolationDTO("PROCESS_XML", "PROCESS_XML", 1, "PROCESS_XML_NOT_FOUND"));
                throw new WebOSBOException("Bad request!");
            } catch (IOException e) {
                logger.error("The content of template is not loaded.", e);
                action.getViolation().add(new ViolationDTO("PROCESS_XML", "PROCESS_XML", 1, "PROCESS_XML_BAD"));
                throw new WebOSBOException("Bad request!");
            } catch (Exception e) {
                // Unlike processCreation, this catches Exception, not Throwable, so errors raised
                // by the parser propagate unwrapped.
                logger.error("The xml process is not well-defined.", e);
                action.getViolation().add(new ViolationDTO("PROCESS_XML", "PROCESS_XML", 1, "PROCESS_XML_BAD"));
                throw new WebOSBOException("Bad request!");
            }
        }
        // update
        getGraphBO().update(item, actors, arcs);
        // external business
        externalBusiness(action, process, 1, requests);
        return process;
    }

    /**
     * Deletes the process named by the 'process' parameter, scoped by 'zone' and, when present,
     * 'apply'; the bound model is not used. The loaded item is checked for version and for
     * existing instances before removal, then passed to the hook with operator 2 and returned.
     */
    protected GraphProcessModel processDelete(AbstractBaseAction action, Map<String, Object> requests) throws WebOSBOException {
        String uuid = XParamUtils.getString("process", requests);
        if (!StringUtils.hasLength(uuid)) {
            logger.error("The uuid must be required.");
            action.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // check process
        GraphProcessModel item = null;
        String applyToService = XParamUtils.getString("apply", requests);
        String zone = XParamUtils.getString("zone", requests);
        if (StringUtils.hasLength(applyToService)) {
            item = getGraphBO().loadByService(uuid, zone, applyToService);
        } else {
            item = getGraphBO().loadByZone(uuid, zone);
        }
        if (item == null) {
            logger.error("The process {} is not found or invalidate site request.", uuid);
            action.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_ID_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // Here PRODUCTION is the blocked state; DESIGN and ARCHIVED processes may be deleted.
        if (VersionState.PRODUCTION.name().equals(item.getVersion())) {
            logger.error("The process {} is with status {} is not allowed update.", uuid, item.getVersion());
            action.getViolation().add(new ViolationDTO("PROCESS_STATUS", "PROCESS_STATUS", 1, "PROCESS_STATUS_INVALIDATE"));
            throw new WebOSBOException("Bad request!");
        }
        // check exists instant on process
        if (processInstanceBO.existedProcess(uuid, zone, XParamUtils.getString("context", requests, StringUtils.EMPTY_STRING))) {
            logger.error("The process {} is used", uuid, item.getVersion());
            action.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_IN_USED"));
            throw new WebOSBOException("Bad request!");
        }
        // delete
        getGraphBO().remove(uuid);
        // external business
        externalBusiness(action, item, 2, requests);
        return item;
    }

    /**
     * Clones a stored process under a new name as a DESIGN version whose parent is the source
     * uuid. 'process' and 'name' are required, 'apply' and 'zone' scope the lookup, and 'context'
     * selects which per-context records are copied. The source version is not checked, so a
     * process in any state can be copied.
     */
    protected GraphProcessModel processCopy(AbstractBaseAction action, Map<String, Object> requests) throws WebOSBOException {
        String processId = XParamUtils.getString("process", requests);
        if (!StringUtils.hasLength(processId)) {
            logger.error("Process ID must be required.");
            action.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_ID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        String processName = XParamUtils.getString("name", requests);
        if (!StringUtils.hasLength(processName)) {
            logger.error("Process name must be required.");
            action.getViolation().add(new ViolationDTO("PROCESS_NAME", "PROCESS_NAME", 1, "PROCESS_NAME_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // check process
        GraphProcessModel item = null;
        String applyToService = XParamUtils.getString("apply", requests);
        String zone = XParamUtils.getString("zone", requests);
        String context = XParamUtils.getString("context", requests);
        if (StringUtils.hasLength(applyToService)) {
            item = getGraphBO().loadByService(processId, zone, applyToService);
        } else {
            item = getGraphBO().loadByZone(processId, zone);
        }
        if (item == null) {
            logger.error("The process {} is not found or invalidate site request.", processId);
            action.getViolation().add(new ViolationDTO("PROCESS_ID", "PROCESS_ID", 1, "PROCESS_ID_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // clone process
        GraphProcessModel process = new GraphProcessModel();
        process.setZone(item.getZone());
        process.setType(item.getType());
        process.setUuid(StringUtils.EMPTY_STRING);
        process.setCreated(new Date().getTime());
        process.setCreatorCode(SecurityUtil.getPrincipal());
        process.setCreatorName(SecurityUtil.getAlias());
        process.setVersion(VersionState.DESIGN.name());
        process.setParent(item.getUuid());
        process.setName(processName);
        process.setBrief(processName);
        process.setApplyToService(item.getApplyToService());
        // Renames by exact text replacement: with source name Leave and new name Leave v2, every
        // name="Leave" becomes name="Leave v2", including any other element whose name attribute
        // matches. The new name goes in without the escaping processCreation applies, and the
        // content is not parsed again.
        process.setContent(item.getContent().replace(String.format("name=\"%s\"", item.getName()), String.format("name=\"%s\"", process.getName())));
        process.setNodeTypes(item.getNodeTypes());
        // check actor, arc
        SearchDTO<TaskNodeModel> modelActors = taskNodeBO.queryByGraph(item.getUuid(), null);
        if (modelActors != null && modelActors.getTotal() > 0) {
            Map<String, List<ArcConditionModel>> arcs = new HashMap<String, List<ArcConditionModel>>();
            for (TaskNodeModel actor : modelActors.getItems()) {
                SearchDTO<ArcConditionModel> queryDTO = arcBO.queryByTask(item.getUuid(), actor.getUuid());
                if (queryDTO != null && queryDTO.getTotal() > 0) {
                    arcs.put(actor.getNodeName(), queryDTO.getItems());
                }
            }
            // add process graph
            process.setUuid(graphBO.add(process, modelActors.getItems(), arcs));
            // clone additional attributes
            copyAdditionalAttributes(item.getUuid(), context, process, modelActors.getItems(), arcs);
        } else {
            // With no stored nodes only the process record is added, and passing nulls means
            // copyAdditionalAttributes copies just the process actor.
            process.setUuid(graphBO.add(process));
            copyAdditionalAttributes(item.getUuid(), context, process, null, null);
        }
        return process;
    }

    /**
     * Carries context-specific records from the parent process to its copy, matching nodes and
     * arcs by name rather than id. Node attributes and arc extensions are copied only when actors
     * is non-empty and context is set; the process actor is handled on every call. Each record is
     * loaded from the parent, re-pointed at the copy and added again.
     */
    protected void copyAdditionalAttributes(String parent, String context, GraphProcessModel process, List<TaskNodeModel> actors, Map<String, List<ArcConditionModel>> arcs) {
        // clone task node propertities
        if (!CollectionUtils.isEmpty(actors) && StringUtils.hasLength(context)) {
            for (TaskNodeModel source : actors) {
                // Stays null unless a node attribute was copied, and arc extensions for this node
                // are copied only when it is set.
                String taskID = null;
                // The add gave source the copy's node id, so the parent's node is found by name.
                String sourceID = taskNodeBO.loadByName(parent, null, source.getNodeName()).getUuid();
                TaskNodeAttribute attribute = taskAttrBO.loadByTaskActorID(sourceID, context);
                if (attribute != null) {
                    TaskNodeModel target = taskNodeBO.loadByName(process.getUuid(), null, source.getNodeName());
                    if (target != null) {
                        taskID = target.getUuid();
                        attribute.setTaskActorUUID(taskID);
                        taskAttrBO.add(attribute);
                    }
                }
                // add arc extended
                List<ArcConditionModel> arcConditions = arcs.get(source.getNodeName());
                // A node with no arc entry, or whose attribute was not copied, skips the arc step.
                if (!CollectionUtils.isEmpty(arcConditions) && StringUtils.hasLength(taskID)) {
                    for (ArcConditionModel arc : arcConditions) {
                        // The parent's arc is found by its node id and arcTo without context, then
                        // its extension is read for the given context.
                        ArcExCondition attr = arcExtBO.loadByArcCondID(arcBO.loadByName(sourceID, arc.getArcTo(), null).getUuid(), context);
                        if (attr != null) {
                            // The copy's arc is matched by the new node id and the same arcTo,
                            // this time passing context.
                            ArcConditionModel target = arcBO.loadByName(taskID, arc.getArcTo(), context);
                            if (target != null) {
                                attr.setArcConditionUUID(target.getUuid());
                                arcExtBO.add(attr);
                            }
                        }
                    }
                }
            }
        }
        // clone actor id
        ProcessActorModel processActor = processActorBO.loadByProcess(process.getZone(), StringUtils.hasLength(context) ? context : ProcessConstant.WORKFLOW_DEFAULT_ZONE, parent);
        if (processActor != null) {
            processActor.setGraphProcessUUID(process.getUuid());
            processActorBO.add(processActor);
        }
    }
}
