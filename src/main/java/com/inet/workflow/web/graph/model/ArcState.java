package com.inet.workflow.web.graph.model;

/**
 * A external arc state need only a string as name so it can find it name and
 * the predecessor vice versa
 * 
 */
public class ArcState {

    /**
     * The predecessor external name
     */
    private final String externalStart;

    /**
     * The successor external name
     */
    private final String externalEnd;

    /**
     * A label for displaying in an editor
     */
    private final String label;

    /**
     * Set only after construction, through setEndMember. It stays null until then.
     */
    private GraphMemberState endMember;

    private GraphMemberState startMember;

    /**
     * Create external graph element
     * 
     * @param label
     *            is a human readable string for editors i.e.
     * @param externalStart
     *            name of the predecessor
     * @param externalEnd
     *            name of the successor
     */
    public ArcState( String label, String externalStart, String externalEnd ) {
        this.externalStart = externalStart;
        this.externalEnd = externalEnd;
        this.label = label;
    }

    /**
     * @return the externalStart
     */
    public String getExternalStart() {
        return externalStart;
    }

    /**
     * @return the externalEnd
     */
    public String getExternalEnd() {
        return externalEnd;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the end
     */
    public GraphMemberState getEndMember() {
        return endMember;
    }

    /**
     * @param end
     *            the end to set
     */
    public void setEndMember( GraphMemberState end ) {
        this.endMember = end;
    }

    /**
     * @return the start
     */
    public GraphMemberState getStartMember() {
        return startMember;
    }

    /**
     * @param start
     *            the start to set
     */
    public void setStartMember( GraphMemberState start ) {
        this.startMember = start;
    }

    /**
     * Throws NullPointerException if no end member was set. The export calls this for every arc,
     * so the end must be assigned first.
     */
    public boolean isExternalOutArc() {
        return endMember.isExternal();
    }

    /**
     * Throws NullPointerException if no start member was set. The export uses this to pick node
     * arcs or external arcs.
     */
    public boolean isExternalInArc() {
        return startMember.isExternal();
    }

    /**
     * Same value as getStartMember. The export uses this accessor to look the member up in its
     * maps.
     */
    public GraphMemberState getStart() {
        return startMember;
    }

    public GraphMemberState getEnd() {
        return endMember;
    }

    /**
     * Uses the same three fields as equals, so equal arcs hash alike. startMember and endMember
     * take part in neither.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ( ( externalEnd == null ) ? 0 : externalEnd.hashCode() );
        result = prime * result + ( ( externalStart == null ) ? 0 : externalStart.hashCode() );
        result = prime * result + ( ( label == null ) ? 0 : label.hashCode() );
        return result;
    }

    @Override
    public boolean equals( Object obj ) {
        if( this == obj ) {
            return true;
        }
        if( obj == null ) {
            return false;
        }
        // An instanceof check, so a subclass instance can compare equal to an ArcState with the
        // same three fields.
        if( !( obj instanceof ArcState ) ) {
            return false;
        }
        ArcState other = (ArcState)obj;
        if( externalEnd == null ) {
            if( other.externalEnd != null ) {
                return false;
            }
        } else if( !externalEnd.equals( other.externalEnd ) ) {
            return false;
        }
        if( externalStart == null ) {
            if( other.externalStart != null ) {
                return false;
            }
        } else if( !externalStart.equals( other.externalStart ) ) {
            return false;
        }
        if( label == null ) {
            if( other.label != null ) {
                return false;
            }
        } else if( !label.equals( other.label ) ) {
            return false;
        }
        return true;
    }

}
