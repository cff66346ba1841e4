package com.inet.workflow.web.graph.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An editable graph in memory: its name, nodes, externals and the arcs between them. It is built
 * and written back by {@link EditorGraphFactory} and returned as is to the diagram view.
 * 
 */
public class EditorGraph {

    /**
     * The name of the process definition.
     */
    private String name;

    /**
     * The three lists start empty and keep the order in which members and arcs were added.
     */
    private final List<NodeState> nodes = new ArrayList<NodeState>();

    private final List<ExternalState> externals = new ArrayList<ExternalState>();

    private final List<ArcState> arcs = new ArrayList<ArcState>();

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName( String name ) {
        this.name = name;
    }

    /**
     * @return the nodes
     */
    public List<NodeState> getNodes() {
        return nodes;
    }

    /**
     * @return the externals
     */
    public List<ExternalState> getExternals() {
        return externals;
    }

    /**
     * @return the arcs
     */
    public List<ArcState> getArcs() {
        return arcs;
    }

    public void addNode( NodeState node ) {
        nodes.add( node );
    }

    public void addExternal( ExternalState external ) {
        externals.add( external );
    }

    /**
     * The arc is kept as given; its start and end members should be set before.
     */
    public void addArc( ArcState arc ) {
        arcs.add( arc );
    }

    /**
     * @return the first node with this name, or null.
     */
    public NodeState findNodeByName( String name ) {
        for( NodeState node : nodes ) {
            if( name != null && name.equals( node.getName() ) ) {
                return node;
            }
        }
        return null;
    }

    /**
     * @return the first external with this name, or null.
     */
    public ExternalState findExternalByName( String name ) {
        for( ExternalState external : externals ) {
            if( name != null && name.equals( external.getName() ) ) {
                return external;
            }
        }
        return null;
    }

    /**
     * Nodes are searched before externals, so a node wins when both carry the name.
     * 
     * @return the member with this name, or null.
     */
    public GraphMemberState findMemberByName( String name ) {
        GraphMemberState member = findNodeByName( name );
        return member != null ? member : findExternalByName( name );
    }

    /**
     * Arcs touching the node are kept; the export skips arcs whose ends are gone.
     */
    public void removeNode( NodeState node ) {
        removeSame( nodes, node );
    }

    public void removeExternal( ExternalState external ) {
        removeSame( externals, external );
    }

    /**
     * Removes this very arc. Arcs compare equal by label and external names alone, so equals would
     * not tell apart two unlabelled arcs.
     */
    public void removeArc( ArcState arc ) {
        removeSame( arcs, arc );
    }

    /**
     * A new list of the arcs whose start member is this very member, empty when there is none. The
     * scan compares with ==, since the hash of a member changes with its settings.
     */
    public List<ArcState> getOutArcs( GraphMemberState member ) {
        List<ArcState> outArcs = new ArrayList<ArcState>();
        for( ArcState arc : arcs ) {
            if( arc.getStartMember() == member ) {
                outArcs.add( arc );
            }
        }
        return outArcs;
    }

    /**
     * Removes the first element that is the same instance as item.
     */
    private static void removeSame( List<?> list, Object item ) {
        for( Iterator<?> it = list.iterator(); it.hasNext(); ) {
            if( it.next() == item ) {
                it.remove();
                return;
            }
        }
    }

}
