/*
 * Turns a Sarasvati process-definition XML into flat editor models: one TaskNodeModel per named
 * node and one per external, all appended to a caller-supplied list. Their outgoing arcs are
 * grouped by source name into a caller-supplied map, and each model's custom properties are looked
 * up by name in an EditorGraph. It also holds XML templates for a blank process and for
 * label/value items, and renders item lists into a template by replacing a $name$ placeholder. The
 * caller owns the list and map, which must be mutable, and entries are only ever added to them.
 */
package com.inet.workflow.web.util;

import com.googlecode.sarasvati.xml.XmlArc;
import com.googlecode.sarasvati.xml.XmlExternal;
import com.googlecode.sarasvati.xml.XmlExternalArc;
import com.googlecode.sarasvati.xml.XmlNode;
import com.googlecode.sarasvati.xml.XmlProcessDefinition;
import com.inet.workflow.web.cache.WorkflowBizNodeManager;
import com.inet.workflow.web.graph.model.EditorGraph;
import com.inet.workflow.web.graph.model.ExternalState;
import com.inet.workflow.web.graph.model.NodeState;
import com.inet.workflow.web.model.ArcConditionModel;
import com.inet.workflow.web.model.TaskNodeModel;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTML template utility.
 */
public class TemplateUtils {

	private static final Logger logger = LoggerFactory.getLogger(TemplateUtils.class);

	public static final String BLANK_NODE_NAME = "__blank";
	
	/**
	 * The first %s is the label and the second is the value.
	 */
	public static final String ITEM_LIST = "<item><label>%s</label><value>%s</value></item>";
	
	/**
	 * The %s takes the process name, and the only node is the start node named BLANK_NODE_NAME.
	 */
	public static final String BLANK_WORKFLOW_PROCESS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<process-definition name=\"%s\" xmlns=\"http://sarasvati.googlecode.com/ProcessDefinition\">\n"
            + "<node name=\"" + BLANK_NODE_NAME + "\" isStart=\"true\"/>\n" 
            + "</process-definition>";

	
	/**
	 * Returns a two-element array: the process name from the XML, and the node types found in the
	 * WorkflowBizNodeManager cache, one entry per node, so duplicates can occur. Nodes with an
	 * empty name are skipped. An exception is thrown when the XML cannot be translated.
	 */
	public static Object[] graphProcessParser(String processXML, EditorGraph editor,
			List<TaskNodeModel> nodeList, Map<String, List<ArcConditionModel>> nodeArcList) throws Exception {
		List<String> types = new ArrayList<>();

		logger.debug(processXML);
		InputStreamLoader inputLoader = new InputStreamLoader();
		XmlProcessDefinition xmlDef = 
				inputLoader.translate(new ByteArrayInputStream(processXML.getBytes("UTF-8")));
		logger.debug("Process is complied");
		
		for (XmlNode xmlNode : xmlDef.getNodes()) {
			if (!StringUtils.hasLength(xmlNode.getName())) {
				continue;
			}
			logger.debug("Task name {}", xmlNode.getName());
			TaskNodeModel task = new TaskNodeModel();
			task.setNodeName(xmlNode.getName());
			task.setExternal(false);
			task.setStart(xmlNode.isStart());
			if (StringUtils.hasLength(xmlNode.getType())) {
				task.setType(xmlNode.getType());
			}
			if (StringUtils.hasLength(xmlNode.getGuard())) {
				task.setGuard(xmlNode.getGuard());
			}
			if (StringUtils.hasLength(xmlNode.getJoinParam())) {
				task.setJoinParam(xmlNode.getJoinParam());
			}
			if (xmlNode.getJoinType() != null) {
				task.setJoinType(xmlNode.getJoinType().name());
			}
			if (xmlNode.getX() != null) {
				task.setX(xmlNode.getX());
			}
			if (xmlNode.getY() != null) {
				task.setY(xmlNode.getY());
			}
			// A node with no outgoing arcs is marked as an end of the flow.
			task.setEndway(CollectionUtils.isEmpty(xmlNode.getArcs()) || xmlNode.getArcs().size() == 0);
			// Custom properties come from the editor graph and fall back to an empty map, never
			// null.
			task.setCustomProperties(getBusinessProperies(editor, task.getNodeName()));
			nodeList.add(task);

			// Only types known to the business node cache are collected.
			if (StringUtils.hasLength(xmlNode.getType())
					&& (WorkflowBizNodeManager.INSTANCE.cache().contains(xmlNode.getType()))) {
				logger.debug("Task type {}", xmlNode.getType());
				types.add(xmlNode.getType());
			}

			if (CollectionUtils.isEmpty(xmlNode.getArcs())) {
				continue;
			} else {
				logger.debug("Task arc {}", xmlNode.getArcs().size());
			}

			for (XmlArc xmlArc : xmlNode.getArcs()) {
				logger.debug("Task to {}", xmlArc.getTo());
				// A node's arc list is created when its first arc arrives. Because the map is
				// keyed by source name, nodes sharing a name share one list.
				if (!nodeArcList.containsKey(xmlNode.getName())) {
					nodeArcList.put(xmlNode.getName(), new ArrayList<ArcConditionModel>());
				}
				ArcConditionModel arc = new ArcConditionModel();
				arc.setArcTo(xmlArc.getTo());
				if (StringUtils.hasLength(xmlArc.getExternal())) {
					arc.setArcExternal(xmlArc.getExternal());
				}
				if (StringUtils.hasLength(xmlArc.getName())) {
					arc.setArcName(xmlArc.getName());
				}
				nodeArcList.get(xmlNode.getName()).add(arc);
			}
		}
		logger.debug("Node type {}", types.size());
		
		// Externals are appended after all nodes and marked external. They carry the referenced
		// process definition but no start flag, type or guard.
		for (XmlExternal externalXml : xmlDef.getExternals()) {
			TaskNodeModel externalTask = new TaskNodeModel();
			externalTask.setNodeName(externalXml.getName());
			externalTask.setProcessDefinition(externalXml.getProcessDefinition());
			externalTask.setExternal(true);
			if (externalXml.getX() != null) {
				externalTask.setX(externalXml.getX());
			}
			if (externalXml.getY() != null) {
				externalTask.setY(externalXml.getY());
			}
			externalTask.setCustomProperties(getBusinessProperies(editor, externalTask.getNodeName()));
			nodeList.add(externalTask);

			if (CollectionUtils.isEmpty(externalXml.getExternalArcs())) {
				continue;
			} else {
				logger.debug("Task external arc {}", externalXml.getExternalArcs().size());
			}

			for (XmlExternalArc xmlExternalArc : externalXml.getExternalArcs()) {
				logger.debug("Task external to {}", xmlExternalArc.getName());
				if (!nodeArcList.containsKey(externalXml.getName())) {
					nodeArcList.put(externalXml.getName(), new ArrayList<ArcConditionModel>());
				}
				ArcConditionModel arc = new ArcConditionModel();
				arc.setArcTo(xmlExternalArc.getTo());
				if (StringUtils.hasLength(xmlExternalArc.getExternal())) {
					arc.setArcExternal(xmlExternalArc.getExternal());
				}
				if (StringUtils.hasLength(xmlExternalArc.getName())) {
					arc.setArcName(xmlExternalArc.getName());
				}
				// Unlike node arcs, external arcs also record their source node.
				if (StringUtils.hasLength(xmlExternalArc.getFrom())) {
					arc.setArcFrom(xmlExternalArc.getFrom());
				}
				nodeArcList.get(externalXml.getName()).add(arc);
			}
		}

		return new Object[] { xmlDef.getName(), types };
	}
	
	/**
	 * Each key is used as both label and value, so "amount" becomes
	 * <item><label>amount</label><value>amount</value></item>.
	 */
	public static String render(String template, String placeholder, List<String> properties) {
		StringBuffer buffer = new StringBuffer();
		for (String key : properties) {
			buffer.append(String.format(ITEM_LIST, key, key));
		}
		return render(template, placeholder, buffer.toString());
	}
	
	/**
	 * Values go through %s, so a null value renders as "null". Item order follows the map's
	 * iteration order.
	 */
	public static String render(String template, String placeholder, Map<String, Object> properties) {
		StringBuffer buffer = new StringBuffer();
		for (String key : properties.keySet()) {
			buffer.append(String.format(ITEM_LIST, key, properties.get(key)));
		}
		return render(template, placeholder, buffer.toString());
	}

	public static String render(String template, String placeholder, String replacement) {
		// Every occurrence is replaced literally: placeholder "items" replaces each "$items$", and
		// a template without it is returned unchanged.
		return template.replace("$" + placeholder + "$", replacement);
	}
	
	/**
	 * A node with the name is searched first, then an external. A new empty map is returned when
	 * neither exists or when the found state has no properties.
	 */
	public static Map<String, String> getBusinessProperies(EditorGraph graph, String name) {
		Map<String, String> properties = null;
		NodeState nodeState = graph.findNodeByName(name);
		if (nodeState != null) {
			properties = nodeState.getCustomProperties();
		} else {
			ExternalState externalState = graph.findExternalByName(name);
			if (externalState != null) {
				properties = externalState.getCustomProperties();
			}
		}
		return properties == null ? new HashMap<String, String>() : properties;
	}
}
