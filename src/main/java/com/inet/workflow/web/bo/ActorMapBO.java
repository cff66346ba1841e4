/*
 * Stores actor maps in the icloudworkflow-actor-map collection; each record ties a zone, context
 * and actor to a member list and a userAllowed flag. Every lookup takes zone as a comma-separated
 * list and matches any of its parts, while context and actor must match exactly. Lookups by
 * username widen the user to everyone who has commissioned them at the current moment, taken from
 * CommissionBO through getMembersByUser. Removals either delete whole maps by actor or strip one
 * member from maps and write each changed map back.
 */
package com.inet.workflow.web.bo;

import com.inet.workflow.web.ProcessConstant;
import com.inet.workflow.web.model.ActorMapModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("WFActorMapBO")
public class ActorMapBO extends MagicContentBO<ActorMapModel> implements BeanInitiateInvoke {

    /**
     * Supplies the active commissions that getMembersByUser folds into username lookups.
     */
    @Inject
    private CommissionBO commissionBO;

    @Inject
    protected ActorMapBO(@ContentContext(context = "WFLContext") MagicContentBF configBF) {
        super(configBF, "icloudworkflow-actor-map");
    }

    /**
     * Start-up hook required by BeanInitiateInvoke; nothing is prepared here.
     */
    @Override
    public void init() {
    }

    @Override
    public String add(final ActorMapModel t) throws WebOSBOException {
        // An empty or null zone and an empty or null context both fall back to
        // WORKFLOW_DEFAULT_ZONE, so records saved without them still match lookups that pass the
        // default.
        if (StringUtils.hasLength(t.getZone()) == false) {
            t.setZone(ProcessConstant.WORKFLOW_DEFAULT_ZONE);
        }
        if (StringUtils.hasLength(t.getContext()) == false) {
            t.setContext(ProcessConstant.WORKFLOW_DEFAULT_ZONE);
        }
        return super.add(t, new String[]{"zone", "context", "actor"});
    }

    public void removeByActor(String zone, String context, String actor) throws WebOSBOException {
        // Zone must be non-null, since it is split on commas: "z1,z2" matches maps in either zone.
        // Every matching map of the actor is deleted as a whole, not just emptied.
        QueryImpl query = new QueryImpl().field("zone").in(CollectionUtils.asList(zone.split(",")));
        query.field("context").equal(context);
        query.field("actor").equal(actor);
        super.remove(query);
    }

    public void removeByUser(String zone, String context, String actor, String userName) throws WebOSBOException {
        // Resolves the map for the triple and delegates; when no map exists, nothing is written.
        ActorMapModel actorMap = load(zone, context, actor);
        this.removeByUser(actorMap, userName);
    }

    public void removeByUser(ActorMapModel actorMap, String userName) {
        // Writes back only when the user is actually a member, so calls for non-members cause no
        // update.
        if (actorMap != null && actorMap.getMembers().contains(userName)) {
            actorMap.getMembers().remove(userName);
            super.update(actorMap.getUuid(), actorMap);
        }
    }

    public void removeByUser(String zone, String context, String userName) throws WebOSBOException {
        // Loads every map of the context across the listed zones and strips the user from each map
        // that holds it, issuing one update per changed map.
        QueryImpl query = new QueryImpl().field("zone").in(CollectionUtils.asList(zone.split(",")));
        query.field("context").equal(context);
        SearchDTO<ActorMapModel> dto = super.query(query);
        if (dto != null && dto.getTotal() > 0) {
            for (ActorMapModel actorMap : dto.getItems()) {
                removeByUser(actorMap, userName);
            }
        }
    }

    public boolean existedActor(String zone, String context, String actor) throws WebOSBOException {
        QueryImpl query = new QueryImpl().field("zone").in(CollectionUtils.asList(zone.split(",")));
        query.field("context").equal(context);
        query.field("actor").equal(actor);
        // True when at least one map exists for the actor in any of the listed zones.
        return super.count(query) > 0;
    }

    public ActorMapModel load(String zone, String context, String actor) throws WebOSBOException {
        // The same three filters as the other lookups, so a map from any listed zone can be
        // returned.
        QueryImpl query = new QueryImpl().field("actor").equal(actor);
        query.field("context").equal(context);
        query.field("zone").in(CollectionUtils.asList(zone.split(",")));
        return super.load(query);
    }

    /**
     * Query userName in actorMap
     *
     * @param zone
     * @param context
     * @param actors
     * @param userName
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<ActorMapModel> queryByUsername(String zone, String context, String userName, List<String> actors) throws WebOSBOException {
        // Restricted to the given actors. A map matches when its members include the user or
        // anyone who has commissioned the user right now, or when userAllowed is true, which lets
        // the map through whatever its members are.
        QueryImpl query = new QueryImpl().field("actor").in(actors);
        query.field("context").equal(context);
        query.field("zone").in(CollectionUtils.asList(zone.split(",")));
        List<String> members = getMembersByUser(zone, context, userName);
        query.and(query.or(query.criteria("members").in(members),
                query.criteria("userAllowed").equal(true))
        );
        return super.query(query);
    }

    /**
     * Exited UserName
     *
     * @param zone
     * @param context
     * @param userName
     * @param actors
     * @return
     * @throws WebOSBOException
     */
    public boolean existedUsername(String zone, String context, String userName, List<String> actors) throws WebOSBOException {
        // Matches direct membership only; unlike queryByUsername, commissions are not consulted.
        QueryImpl query = new QueryImpl().field("members").equal(userName);
        query.field("context").equal(context);
        query.field("zone").in(CollectionUtils.asList(zone.split(",")));
        // A null or empty actors list drops the actor filter, so membership under any actor of the
        // context counts.
        if (CollectionUtils.isEmpty(actors) == false) {
            query.field("actor").in(actors);
        }
        return super.count(query) > 0;
    }

    /**
     * Exited user in Actor
     *
     * @param zone
     * @param context
     * @param userName
     * @param actor
     * @return
     * @throws WebOSBOException
     */
    public boolean existedInActor(String zone, String context, String userName, String actor) throws WebOSBOException {
        // Wraps the one actor in a list so that existedUsername applies the actor filter.
        List<String> listActor = new ArrayList<>();
        listActor.add(actor);
        return existedUsername(zone, context, userName, listActor);
    }

    /**
     * Query by user name
     *
     * @param zone
     * @param context
     * @param userName
     * @return
     */
    public SearchDTO<ActorMapModel> queryByUsername(String zone, String context, String userName) throws WebOSBOException {
        // Returns maps where the user or any of the user's current commissioners is a member, with
        // no actor restriction and no userAllowed shortcut.
        List<String> members = getMembersByUser(zone, context, userName);
        QueryImpl query = new QueryImpl().field("members").in(members);
        query.field("context").equal(context);
        query.field("zone").in(CollectionUtils.asList(zone.split(",")));
        return super.query(query);
    }

    /**
     * Get deligate actor
     *
     * @param zone
     * @param context
     * @param userName
     * @return
     */
    public List<String> actorByUsername(String zone, String context, String userName) throws WebOSBOException {
        // Same match as queryByUsername without actors, but returns only distinct actor names: a
        // user listed in two maps of actor A and one map of actor B yields A and B once each.
        List<String> members = getMembersByUser(zone, context, userName);
        QueryImpl query = new QueryImpl().field("members").in(members);
        query.field("context").equal(context);
        query.field("zone").in(CollectionUtils.asList(zone.split(",")));
        return super.distinct("actor", query);
    }

    /**
     * Query by context
     *
     * @param zone
     * @param context
     * @return
     */
    public SearchDTO<ActorMapModel> queryByContext(String zone, String context) throws WebOSBOException {
        // All maps of the context in the listed zones, whatever their actor.
        QueryImpl query = new QueryImpl().field("zone").in(CollectionUtils.asList(zone.split(",")));
        query.field("context").equal(context);
        return super.query(query);
    }

    /**
     * Query by context
     *
     * @param zone
     * @param context
     * @param actors
     * @return
     */
    public SearchDTO<ActorMapModel> queryByContext(String zone, String context, List<String> actors) throws WebOSBOException {
        QueryImpl query = new QueryImpl().field("zone").in(CollectionUtils.asList(zone.split(",")));
        query.field("context").equal(context);
        query.field("actor").in(actors);
        return super.query(query);
    }

    /**
     * Actor in process - community
     *
     * @param zone
     * @param context
     * @return
     */
    public List<String> actorsInContext(String zone, String context) throws WebOSBOException {
        // Distinct actor names defined for the context across the listed zones.
        QueryImpl query = new QueryImpl().field("zone").in(CollectionUtils.asList(zone.split(",")));
        query.field("context").equal(context);
        return super.distinct("actor", query);
    }

    /**
     * List user in actor map: is self username, and all user was turn over to self
     *
     * @param zone
     * @param context
     * @param userName
     * @return
     */
    private List<String> getMembersByUser(String zone, String context, String userName) {
        // The current time is the reference instant, so only commissions whose formDate to toDate
        // window covers now count. Example: if u1 and u2 have commissioned u3 for today, u3 yields
        // [u1, u2, u3]; if the commission lookup fails, CommissionBO returns an empty list and
        // only u3 remains.
        Calendar calendar = Calendar.getInstance();
        List<String> members = this.commissionBO.loadUserCommission(zone, context, userName, calendar.getTimeInMillis());
        members.add(userName); // add username into list
        return members;
    }

    @Override
    protected Class<ActorMapModel> getClassConvetor() {
        return ActorMapModel.class;
    }
}
