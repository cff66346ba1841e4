/*
 * Builds an in-memory graph from a process definition in four passes. The first creates the
 * definition's own nodes from the class registered for their type and configures them from their
 * custom properties. The second copies every node and arc of each external's latest repository
 * graph. The last two add arcs from the graph's own nodes and then arcs leaving external nodes.
 * Arc targets resolve by name, either among the graph's own nodes or among an external's directly
 * imported nodes. The graph reaches the repository only after all of this succeeds, so a load that
 * throws leaves the repository unchanged.
 */
package com.googlecode.sarasvati.mem;

import com.googlecode.sarasvati.JoinType;
import com.googlecode.sarasvati.load.SarasvatiLoadException;
import com.googlecode.sarasvati.load.definition.ArcDefinition;
import com.googlecode.sarasvati.load.definition.ExternalArcDefinition;
import com.googlecode.sarasvati.load.definition.ExternalDefinition;
import com.googlecode.sarasvati.load.definition.NodeDefinition;
import com.googlecode.sarasvati.load.definition.ProcessDefinition;
import com.googlecode.sarasvati.load.properties.DOMToObjectLoadHelper;
import com.googlecode.sarasvati.util.SvUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the workflow engine library's in-memory graph loader (one per engine): builds a
 * {@link MemGraph} from a definition and adds it to the engine's repository. Node types map to node
 * classes; a blank type is "node" ({@link MemNode}). Externals name graphs already in the repository;
 * their nodes are re-instantiated into the importing graph.
 */
public class MemGraphLoader {

    private final MemGraphRepository repository;
    private final Map<String, Class<?>> nodeTypes = new HashMap<>();

    MemGraphLoader(MemGraphRepository repository) {
        this.repository = repository;
        nodeTypes.put("node", MemNode.class);
    }

    void addNodeType(String type, Class<?> nodeClass) {
        if (!MemNode.class.isAssignableFrom(nodeClass)) {
            throw new IllegalArgumentException(nodeClass + " is no MemNode");
        }
        nodeTypes.put(type, nodeClass);
    }

    /** Loads the definition; throws SarasvatiLoadException on unknown types, names or externals. */
    public MemGraph loadDefinition(ProcessDefinition definition) {
        MemGraph graph = new MemGraph(definition.getName());
        Map<String, MemNode> byName = new HashMap<>();
        List<MemNode> own = new ArrayList<>();
        for (NodeDefinition nd : definition.getNodes()) {
            String type = SvUtil.nullIfBlank(nd.getType()) == null ? "node" : nd.getType();
            Class<?> nodeClass = nodeTypes.get(type);
            if (nodeClass == null) {
                throw new SarasvatiLoadException("Unknown type '" + type + "' of node " + nd.getName());
            }
            Map<String, String> custom = new LinkedHashMap<>();
            DOMToObjectLoadHelper.loadCustomIntoMap(nd.getCustom(), custom);
            MemNode node = create(nodeClass, nd.getName(), type, nd.getGuard(), nd.getJoinType(), nd.getJoinParam(),
                    nd.isStart(), custom);
            if (byName.put(node.name, node) != null) {
                throw new SarasvatiLoadException("Duplicate node " + node.name + " in " + definition.getName());
            }
            graph.add(node);
            own.add(node);
        }
        // Per external: its graph's own nodes by name, as copies in this graph.
        Map<String, Map<String, MemNode>> imported = new HashMap<>();
        for (ExternalDefinition ed : definition.getExternals()) {
            MemGraph sub = repository.getLatestGraph(ed.getProcessDefinition());
            if (sub == null) {
                throw new SarasvatiLoadException("External " + ed.getName() + ": no graph " + ed.getProcessDefinition());
            }
            MemExternal external = new MemExternal(ed.getName(), sub);
            Map<MemNode, MemNode> copies = new IdentityHashMap<>();
            Map<String, MemNode> direct = new HashMap<>();
            for (MemNode o : sub.nodes) {
                MemNode copy = create(o.getClass(), o.name, o.type, o.guard, o.joinType, o.joinParam, o.start, o.custom);
                copy.external = o.external != null ? o.external : external;
                graph.add(copy);
                copies.put(o, copy);
                if (o.external == null) {
                    direct.put(o.name, copy);
                }
            }
            for (MemArc arc : sub.arcs) {
                graph.arcs.add(new MemArc(arc.getName(), copies.get(arc.start), copies.get(arc.end)));
            }
            if (imported.put(ed.getName(), direct) != null) {
                throw new SarasvatiLoadException("Duplicate external " + ed.getName() + " in " + definition.getName());
            }
        }
        for (int i = 0; i < own.size(); i++) {
            for (ArcDefinition ad : definition.getNodes().get(i).getArcs()) {
                graph.arcs.add(new MemArc(ad.getName(), own.get(i), target(byName, imported, ad)));
            }
        }
        for (ExternalDefinition ed : definition.getExternals()) {
            for (ExternalArcDefinition ad : ed.getExternalArcs()) {
                MemNode from = imported.get(ed.getName()).get(ad.getFrom());
                if (from == null) {
                    throw new SarasvatiLoadException("No node " + ad.getFrom() + " in external " + ed.getName());
                }
                graph.arcs.add(new MemArc(ad.getName(), from, target(byName, imported, ad)));
            }
        }
        repository.addGraph(graph);
        return graph;
    }

    private static MemNode target(Map<String, MemNode> byName, Map<String, Map<String, MemNode>> imported,
            ArcDefinition arc) {
        Map<String, MemNode> scope = arc.isToExternal() ? imported.get(arc.getExternal()) : byName;
        MemNode end = scope == null ? null : scope.get(arc.getTo());
        if (end == null) {
            throw new SarasvatiLoadException("Unresolved arc to " + arc.getTo()
                    + (arc.isToExternal() ? " in external " + arc.getExternal() : ""));
        }
        return end;
    }

    private static MemNode create(Class<?> nodeClass, String name, String type, String guard, JoinType joinType,
            String joinParam, boolean start, Map<String, String> custom) {
        MemNode node;
        try {
            node = (MemNode) nodeClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new SarasvatiLoadException("Cannot create node " + name + " of " + nodeClass, e);
        }
        node.name = name;
        node.type = type;
        node.guard = SvUtil.nullIfBlank(guard);
        node.joinType = joinType == null ? JoinType.OR : joinType;
        node.joinParam = joinParam;
        node.start = start;
        node.custom = custom;
        DOMToObjectLoadHelper.applyToBean(node, custom);
        return node;
    }
}
