package com.inet.workflow.web.graph.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The common part of the nodes and externals of an editable graph: a name, textual custom
 * properties and a position on the editor canvas.
 * 
 */
public abstract class GraphMemberState {

    /**
     * The name of this member, unique among the members of one graph.
     */
    private final String name;

    /**
     * Held as given, so a change through getCustomProperties reaches the map passed in. A null map
     * is replaced by a new empty one.
     */
    private final Map<String, String> customProperties;

    /**
     * The position on the editor canvas. Both start at 0 and take part in neither equals nor
     * hashCode.
     */
    private int x;

    private int y;

    /**
     * @param name
     *            is the name of this member.
     * @param customProperties
     *            these properties are simple textual key <-> value relation, may be null.
     */
    protected GraphMemberState( String name, Map<String, String> customProperties ) {
        this.name = name;
        this.customProperties = customProperties == null ? new LinkedHashMap<String, String>() : customProperties;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the customProperties
     */
    public Map<String, String> getCustomProperties() {
        return customProperties;
    }

    /**
     * @return the x
     */
    public int getX() {
        return x;
    }

    /**
     * @param x
     *            the x to set
     */
    public void setX( int x ) {
        this.x = x;
    }

    /**
     * @return the y
     */
    public int getY() {
        return y;
    }

    /**
     * @param y
     *            the y to set
     */
    public void setY( int y ) {
        this.y = y;
    }

    /**
     * The name for a copy of this member: the own name when usedNames does not hold it, otherwise
     * the name followed by "_" and the first number from 1 up that is not used. usedNames itself
     * is not changed.
     */
    public String getNextUniqueName( Set<String> usedNames ) {
        String candidate = name;
        for( int i = 1; usedNames.contains( candidate ); i++ ) {
            candidate = name + "_" + i;
        }
        return candidate;
    }

    /**
     * False here. ExternalState overrides it to tell externals from nodes.
     */
    public boolean isExternal() {
        return false;
    }

    /**
     * Uses the same two fields as equals. The position is left out.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + customProperties.hashCode();
        result = prime * result + ( ( name == null ) ? 0 : name.hashCode() );
        return result;
    }

    @Override
    public boolean equals( Object obj ) {
        if( this == obj ) {
            return true;
        }
        // An instanceof check, so subclasses compare their own fields after this one.
        if( !( obj instanceof GraphMemberState ) ) {
            return false;
        }
        GraphMemberState other = (GraphMemberState)obj;
        if( !customProperties.equals( other.customProperties ) ) {
            return false;
        }
        if( name == null ) {
            if( other.name != null ) {
                return false;
            }
        } else if( !name.equals( other.name ) ) {
            return false;
        }
        return true;
    }

}
