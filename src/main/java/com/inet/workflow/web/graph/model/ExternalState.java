package com.inet.workflow.web.graph.model;

import java.util.Map;
import java.util.Set;

/**
 * The external import graph state always named the child graph by name and handle the inside and the outside interface
 * of the graph.
 * 
 */
public class ExternalState extends GraphMemberState {

    /**
     * The name of the outside sub graph.
     */
    protected final String graphName;

    /**
     * The external model of the graph definition as xml model need also a child id, a position on the graph and other
     * attributes.
     * 
     * @param name
     *            is the name of this external.
     * @param graphName
     *            is the name of the sub graph.
     * @param customProperties
     *            these properties are simple textual key <-> value relation.
     */
    public ExternalState( String name, String graphName, Map<String, String> customProperties ) {
        // Name and custom properties are held by GraphMemberState. Only the sub graph name is kept
        // here.
        super( name, customProperties );
        this.graphName = graphName;
    }

    /**
     * The name of the definition the external graph has.
     * 
     * @return the graphName of the sub graph used by external import.
     */
    public String getGraphName() {
        return graphName;
    }

    /**
     * The copy gets a name from getNextUniqueName(oldNames), while graphName and the custom
     * properties stay the same.
     */
    public ExternalState copy( Set<String> oldNames ) {
        return new ExternalState( getNextUniqueName( oldNames ), graphName, getCustomProperties() );
    }

    /**
     * Always true. ArcState.isExternalInArc and isExternalOutArc rely on it to tell arcs that
     * touch an external.
     */
    @Override
    public boolean isExternal() {
        return true;
    }

    /**
     * Adds graphName to the parent hash so it stays consistent with equals below.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ( ( graphName == null ) ? 0 : graphName.hashCode() );
        return result;
    }

    @Override
    public boolean equals( Object obj ) {
        if( this == obj ) {
            return true;
        }
        if( !super.equals( obj ) ) {
            return false;
        }
        // super.equals alone does not prove obj is an ExternalState. This check guards the cast.
        if( !( obj instanceof ExternalState ) ) {
            return false;
        }
        ExternalState other = (ExternalState)obj;
        if( graphName == null ) {
            if( other.graphName != null ) {
                return false;
            }
        } else if( !graphName.equals( other.graphName ) ) {
            return false;
        }
        return true;
    }

}
