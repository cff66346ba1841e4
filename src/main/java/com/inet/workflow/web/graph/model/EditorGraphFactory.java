/*
 * Converts workflow graphs between three forms: Sarasvati XML text, the parsed Sarasvati process
 * definition, and the editor's EditorGraph of node, external and arc states. Loading parses the
 * text, then builds states in two passes: first every node and external, registered by name, then
 * every arc, whose ends are looked up in those name maps. Export walks the editor graph the same
 * way. It builds XML nodes and externals keyed by their state objects, then attaches each arc to
 * the XML element of its start, and finally marshals the result to a UTF-8 string.
 */
package com.inet.workflow.web.graph.model;

import com.googlecode.sarasvati.load.SarasvatiLoadException;
import com.googlecode.sarasvati.load.definition.ArcDefinition;
import com.googlecode.sarasvati.load.definition.ExternalArcDefinition;
import com.googlecode.sarasvati.load.definition.ExternalDefinition;
import com.googlecode.sarasvati.load.definition.NodeDefinition;
import com.googlecode.sarasvati.load.definition.ProcessDefinition;
import com.googlecode.sarasvati.load.properties.DOMToObjectLoadHelper;
import com.googlecode.sarasvati.util.SvUtil;
import com.googlecode.sarasvati.xml.XmlArc;
import com.googlecode.sarasvati.xml.XmlCustom;
import com.googlecode.sarasvati.xml.XmlExternal;
import com.googlecode.sarasvati.xml.XmlExternalArc;
import com.googlecode.sarasvati.xml.XmlJoinType;
import com.googlecode.sarasvati.xml.XmlNode;
import com.googlecode.sarasvati.xml.XmlProcessDefinition;
import com.inet.workflow.web.util.InputStreamLoader;
import com.inet.xportal.web.exception.WebOSBOException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A static factory class for all know saving and loading operation from a
 * {@link EditorGraph}.
 * 
 */
public class EditorGraphFactory {

    /**
     * The well known logger for logging.
     */
    private final static Logger logger = LoggerFactory.getLogger( EditorGraphFactory.class );

    /**
     * Marshals the Sarasvati XML process definition into an UTF-8 XML string.
     * 
     * @param processDefinition
     *            is the DOM structure which are organized as elements and
     *            attributes.
     * @return the XML string of the process definition.
     * @throws WebOSBOException
     *             when it's not possible to save this structure
     */
    public static String exportToXML( XmlProcessDefinition processDefinition ) throws WebOSBOException {
        // Marshalling writes into this in-memory buffer, whose bytes are then turned into the
        // returned string.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            new InputStreamLoader().marshalProcessDefinition( processDefinition, out );
            // The buffer is decoded as UTF-8, the encoding the Javadoc promises for the resulting
            // XML text.
            return new String( out.toByteArray(), "UTF-8" );
        } catch( SarasvatiLoadException e ) {
            // Each failure is logged with its cause, then rethrown as a WebOSBOException that
            // carries only the generic message, not the cause.
            logger.error( "SarasvatiLoadException:", e );
            throw new WebOSBOException( "Bad request!" );
        } catch( JAXBException e ) {
            logger.error( "JAXBException:", e );
            throw new WebOSBOException( "Bad request!" );
        } catch( IOException e ) {
            logger.error( "IOException:", e );
            throw new WebOSBOException( "Bad request!" );
        } finally {
            // Any failure from closing is swallowed so it cannot replace the value returned or the
            // exception already thrown above.
            try {
                out.close();
            } catch( Exception e ) {
            }
        }
    }

    /**
     * Loading a {@link EditorGraph} as tree structured XML format.
     * 
     * @param xmlgraph
     *            Sarasvat XML string data.
     * @return a loaded tree structured {@link EditorGraph} DOM model.
     * @throws WebOSBOException
     *             when it's not possible to load this structure
     */
    public static EditorGraph loadFromXml( String xmlgraph ) throws WebOSBOException {
        try {
            // The string is encoded as UTF-8 bytes for the loader, and the parsed definition goes
            // on to the ProcessDefinition overload below.
            return loadFromXml( new InputStreamLoader().translate( new ByteArrayInputStream( xmlgraph.getBytes( "UTF-8" ) ) ) );
        } catch( SarasvatiLoadException e ) {
            // Unlike export, these wrappers keep the original exception as the cause.
            throw new WebOSBOException( "SarasvatiLoadException", e );
        } catch( UnsupportedEncodingException e ) {
            throw new WebOSBOException( "UnsupportedEncodingException", e );
        }
    }

    /**
     * Loading a {@link EditorGraph} as tree structured format.
     * 
     * @param processDefinition
     *            Sarasvat XML model.
     * @return a loaded tree structured {@link EditorGraph} model.
     * @throws UnsupportedEncodingException
     *             when loading fails.
     */
    public static EditorGraph loadFromXml( ProcessDefinition processDefinition ) throws UnsupportedEncodingException {

        // The UnsupportedEncodingException can only come from the fixed "UTF-8" conversions below,
        // an encoding every Java platform must support.
        EditorGraph graph = new EditorGraph();

        graph.setName( processDefinition.getName() );

        // Name lookups for the arc passes below. All nodes and externals must be registered before
        // any arc is built, or arc ends would not resolve. With duplicate names, the last
        // definition wins the lookup, though every one is still added to the graph.
        Map<String, GraphMemberState> nodesByName = new HashMap<String, GraphMemberState>();
        Map<String, GraphMemberState> externalsByName = new HashMap<String, GraphMemberState>();

        for( NodeDefinition nodeDefinition : processDefinition.getNodes() ) {
            // A LinkedHashMap keeps the custom properties in document order, so export can write
            // them back in the same order.
            Map<String, String> customDefinitionAsMap = new LinkedHashMap<String, String>();
            DOMToObjectLoadHelper.loadCustomIntoMap( nodeDefinition.getCustom(), customDefinitionAsMap );
            NodeState nodeState = new NodeState( nodeDefinition.getName(), nodeDefinition.getType(),
                nodeDefinition.getJoinType(), nodeDefinition.getJoinParam(), nodeDefinition.isStart(),
                nodeDefinition.getGuard(), customDefinitionAsMap );

            // Coordinates are copied only when both are present. A definition with only X or only
            // Y leaves the state's position untouched.
            if( nodeDefinition.getX() != null && nodeDefinition.getY() != null ) {
                nodeState.setX( nodeDefinition.getX() );
                nodeState.setY( nodeDefinition.getY() );
            }

            graph.addNode( nodeState );
            nodesByName.put( nodeState.getName(), nodeState );
        }

        for( ExternalDefinition externalDefinition : processDefinition.getExternals() ) {
            Map<String, String> customDefinitionAsMap = new LinkedHashMap<String, String>();
            DOMToObjectLoadHelper.loadCustomIntoMap( externalDefinition.getCustom(), customDefinitionAsMap );
            // The name makes a round trip through UTF-8 bytes; for well-formed text the result
            // equals the input.
            ExternalState externalState = new ExternalState(
                new String( externalDefinition.getName().getBytes( "UTF-8" ), "UTF-8" ),
                externalDefinition.getProcessDefinition(), customDefinitionAsMap );

            if( externalDefinition.getX() != null && externalDefinition.getY() != null ) {
                externalState.setX( externalDefinition.getX() );
                externalState.setY( externalDefinition.getY() );
            }

            graph.addExternal( externalState );
            externalsByName.put( externalState.getName(), externalState );
        }

        for( NodeDefinition nodeDefinition : processDefinition.getNodes() ) {
            for( ArcDefinition arcDefinition : nodeDefinition.getArcs() ) {
                // externalTo stays null for arcs between plain nodes and is set only when the arc
                // leads into an external.
                String externalTo = null;
                GraphMemberState start = nodesByName.get( nodeDefinition.getName() );
                GraphMemberState end = null;
                // For an arc into an external, the end is the external itself and getTo names the
                // node inside it, kept as the arc's external end. An unknown name leaves end null.
                if( arcDefinition.isToExternal() ) {
                    end = externalsByName.get( arcDefinition.getExternal() );
                    externalTo = arcDefinition.getTo();
                } else {
                    end = nodesByName.get( arcDefinition.getTo() );
                }

                // Arcs leaving a node have no external start, so that slot is null. Blank labels
                // and targets are stored as null.
                final ArcState arcState = new ArcState( SvUtil.nullIfBlank( arcDefinition.getName() ), null,
                    SvUtil.nullIfBlank( externalTo ) );
                arcState.setEndMember( end );
                arcState.setStartMember( start );
                graph.addArc( arcState );
            }
        }

        // Arcs that leave an external start at that external, and their getFrom names the node
        // inside it that they leave from.
        for( ExternalDefinition externalDefinition : processDefinition.getExternals() ) {
            GraphMemberState start = externalsByName.get( externalDefinition.getName() );
            for( ExternalArcDefinition arcDefinition : externalDefinition.getExternalArcs() ) {
                GraphMemberState end = null;
                String externalTo = null;
                if( arcDefinition.isToExternal() ) {
                    end = externalsByName.get( arcDefinition.getExternal() );
                    externalTo = arcDefinition.getTo();
                } else {
                    end = nodesByName.get( arcDefinition.getTo() );
                }

                final ArcState arcState = new ArcState( SvUtil.nullIfBlank( arcDefinition.getName() ),
                    SvUtil.nullIfBlank( arcDefinition.getFrom() ), SvUtil.nullIfBlank( externalTo ) );
                arcState.setEndMember( end );
                arcState.setStartMember( start );
                graph.addArc( arcState );
            }
        }

        return graph;
    }

    /**
     * Mapping a {@link EditorGraph} into the Sarasvati xml-tree graph format model.
     * 
     * @param graph
     *            the tree structure model
     * @return the Sarasvati xml model as string format.
     * @throws IOException
     *             never thrown by this method
     * @throws WebOSBOException
     *             when mapping fails.
     */
    public static String exportToXml( EditorGraph graph ) throws IOException, WebOSBOException {
        // Export takes the reverse path: the XML elements are built first, then arcs are attached
        // to the element of their start state.
        logger.debug( "Graph name {} ", graph.getName() );
        XmlProcessDefinition xmlProcessDefinition = new XmlProcessDefinition();
        xmlProcessDefinition.setName( graph.getName() );

        // Keyed by the state objects, so lookups depend on the states' equals and hashCode. Two
        // states that compare equal share one entry, and the later one wins.
        Map<GraphMemberState, XmlNode> xmlNodes = new HashMap<GraphMemberState, XmlNode>();
        Map<GraphMemberState, XmlExternal> xmlExternals = new HashMap<GraphMemberState, XmlExternal>();

        for( NodeState nodeState : graph.getNodes() ) {
            XmlNode xmlNode = new XmlNode();
            xmlNode.setName( nodeState.getName() );
            xmlNode.setType( nodeState.getType() );
            // Blank guard and join parameter are stored as null rather than as an empty string.
            xmlNode.setGuard( SvUtil.nullIfBlank( nodeState.getGuard() ) );
            xmlNode.setJoinType( XmlJoinType.getXmlJoinType( nodeState.getJoinType() ) );
            xmlNode.setJoinParam( SvUtil.nullIfBlank( nodeState.getJoinParam() ) );

            // The start flag is set only when true, so other nodes keep the XML default.
            if( nodeState.isStart() ) {
                xmlNode.setStart( true );
            }

            logger.debug( "Update node {}", nodeState.getName() );

            // No property is excluded, so every custom property of the node is converted to DOM
            // elements.
            Set<String> excludes = Collections.emptySet();
            logger.debug( "Custom list building..." );
            List customElements = DOMToObjectLoadHelper.mapToDOM( nodeState.getCustomProperties(), excludes );

            // A custom element is attached only when there is at least one property, so nodes
            // without properties carry none.
            if( !customElements.isEmpty() ) {
                XmlCustom xmlCustom = new XmlCustom();
                xmlCustom.setCustom( customElements );
                xmlNode.setCustom( xmlCustom );
            }

            logger.debug( "Update node with new data" );

            xmlProcessDefinition.getNodes().add( xmlNode );
            xmlNodes.put( nodeState, xmlNode );
        }

        logger.debug( "External graphs update {} ", graph.getExternals() );

        for( ExternalState externalState : graph.getExternals() ) {
            XmlExternal xmlExternal = new XmlExternal();
            xmlExternal.setName( externalState.getName() );
            xmlExternal.setProcessDefinition( externalState.getGraphName() );

            Set<String> excludes = Collections.emptySet();
            List customElements = DOMToObjectLoadHelper.mapToDOM( externalState.getCustomProperties(),
                excludes );

            if( !customElements.isEmpty() ) {
                XmlCustom xmlCustom = new XmlCustom();
                xmlCustom.setCustom( customElements );
                xmlExternal.setCustom( xmlCustom );
            }

            xmlProcessDefinition.getExternals().add( xmlExternal );
            xmlExternals.put( externalState, xmlExternal );
        }

        logger.debug( "Arcs graph update" );

        // Each arc is written only when its start was exported and its end is an exported node or
        // external. An arc whose end failed to resolve at load time has a null end, is not found
        // in either map and is skipped. That check also comes before any call on the end.
        for( ArcState arcState : graph.getArcs() ) {
            logger.debug( "State information {} ", arcState.toString() );
            // Arcs that start at an external are stored under that external's external-arc list,
            // with from naming the node inside the external.
            if( arcState.isExternalInArc() ) {
                XmlExternal xmlExternal = xmlExternals.get( arcState.getStart() );
                if( xmlExternal != null && xmlExternals.containsKey( arcState.getStart() )
                    && ( xmlNodes.containsKey( arcState.getEnd() ) || xmlExternals.containsKey( arcState.getEnd() ) ) ) {
                    XmlExternalArc xmlExternalArc = new XmlExternalArc();
                    xmlExternalArc.setFrom( arcState.getExternalStart() );
                    xmlExternalArc.setName( arcState.getLabel() );

                    // When the end is an external, external holds its name and to holds the node
                    // inside it. Otherwise to is simply the target node's name.
                    if( arcState.isExternalOutArc() ) {
                        xmlExternalArc.setExternal( arcState.getEnd().getName() );
                        xmlExternalArc.setTo( arcState.getExternalEnd() );
                    } else {
                        xmlExternalArc.setTo( arcState.getEnd().getName() );
                    }

                    xmlExternal.getExternalArcs().add( xmlExternalArc );
                }
            } else {
                // Arcs that start at a node go into that node's arc list.
                XmlNode xmlNode = xmlNodes.get( arcState.getStart() );

                logger.debug( "Arcs state start {} found {}", arcState.getStart(), xmlNode );

                if( xmlNode != null && xmlNodes.containsKey( arcState.getStart() )
                    && ( xmlNodes.containsKey( arcState.getEnd() ) || xmlExternals.containsKey( arcState.getEnd() ) ) ) {
                    XmlArc xmlArc = new XmlArc();
                    xmlArc.setName( arcState.getLabel() );

                    logger.debug( "End of this arc {}", arcState.getEnd() );

                    if( arcState.isExternalOutArc() ) {
                        xmlArc.setExternal( arcState.getEnd().getName() );
                        xmlArc.setTo( arcState.getExternalEnd() );
                    } else {
                        logger.debug( "End {} name", arcState.getEnd().getName() );
                        xmlArc.setTo( arcState.getEnd().getName() );
                    }

                    logger.debug( "Arcs node {} ", xmlArc.toString() );

                    // An arc with no target name is dropped. For example, an arc into an external
                    // whose inner target is null gets to = null and is not written.
                    if( StringUtils.hasLength( xmlArc.getTo() ) ) {
                        xmlNode.getArcs().add( xmlArc );
                    }
                }
            }
        }

        logger.debug( "Save XML process to object" );

        // The finished definition is marshalled by exportToXML, so marshalling failures surface as
        // WebOSBOException.
        return exportToXML( xmlProcessDefinition );
    }
}
