/*
 * Stores commissions in the icloudworkflow-commission collection; each record links its creator to
 * an authorizedPerson for a formDate to toDate window. Lookups by authorized person and instant
 * return either the distinct creators or a summary of each active commission. ActorMapBO uses the
 * creator list to widen a user's membership lookups. Zone and context are matched exactly here,
 * not split on commas.
 */
package com.inet.workflow.web.bo;

import com.inet.web.exception.WebOsException;
import com.inet.workflow.web.ProcessConstant;
import com.inet.workflow.web.data.CommissionData;
import com.inet.workflow.web.model.Commission;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("CommissionBO")
public class CommissionBO extends MagicContentBO<Commission> {

    protected static final Logger logger = LoggerFactory.getLogger(CommissionBO.class);

    @Inject
    protected CommissionBO(@ContentContext(context = "WFLContext") MagicContentBF configBF) {
        super(configBF, "icloudworkflow-commission");
    }

    @Override
    public String add(Commission t) throws WebOSBOException {
        // An empty zone or context defaults to WORKFLOW_DEFAULT_ZONE, as in ActorMapBO.add.
        if (StringUtils.hasLength(t.getZone()) == false) {
            t.setZone(ProcessConstant.WORKFLOW_DEFAULT_ZONE);
        }
        if (StringUtils.hasLength(t.getContext()) == false) {
            t.setContext(ProcessConstant.WORKFLOW_DEFAULT_ZONE);
        }
        return super.add(t);
    }

    private QueryImpl<JSONDB> queryZoneContext(String zone, String context) throws WebOsException {
        QueryImpl query = new QueryImpl().field("zone").equal(zone);
        query.field("context").equal(context);
        return query;
    }

    public SearchDTO<Commission> query(String zone, String context, String userName) {
        QueryImpl<JSONDB> query = this.queryZoneContext(zone, context);
        // Lists the commissions the user created in the zone and context, ordered by creation.
        query.field("creator").equal(userName);
        query.order("created");
        return super.query(query);
    }

    private QueryImpl<JSONDB> queryBuilder(String zone, String context, String authorizedPerson, long date) throws WebOsException {
        QueryImpl query = this.queryZoneContext(zone, context);
        // Keeps records with formDate <= date <= toDate, both ends inclusive. Example: with
        // formDate 100 and toDate 200, dates 100 and 200 match and 201 does not.
        query.field("authorizedPerson").in(CollectionUtils.asList(authorizedPerson));
        query.field("formDate").lessThanOrEq(date);
        query.field("toDate").greaterThanOrEq(date);
        return query;
    }

    public List<String> loadUserCommission(String zone, String context, String authorizedPerson, long date) {
        try {
            QueryImpl query = this.queryBuilder(zone, context, authorizedPerson, date);
            // Returns the distinct creators whose commission to authorizedPerson covers date.
            return super.distinct("creator", query);
        } catch (Throwable ex) {
            logger.error("Commissions of {} are not loaded.", authorizedPerson, ex);
            return new ArrayList<>();
        }
    }

    public List<CommissionData> loadCommissionData(String zone, String context, String authorizedPerson, long date) {
        try {
            QueryImpl query = this.queryBuilder(zone, context, authorizedPerson, date);
            SearchDTO<Commission> search = super.query(query);
            List<CommissionData> datas = new ArrayList<>();
            // No match yields an empty list, never null.
            if (search != null && search.getTotal() > 0) {
                for (Commission commission : search.getItems()) {
                    CommissionData data = new CommissionData();
                    // Only the creator, both dates and the note are copied into each summary.
                    data.setCommisionBy(commission.getCreator());
                    data.setFormDate(commission.getFormDate());
                    data.setToDate(commission.getToDate());
                    data.setNote(commission.getNote());
                    datas.add(data);
                }
            }
            return datas;
        } catch (Throwable ex) {
            logger.error("Commissions of {} are not loaded.", authorizedPerson, ex);
            return new ArrayList<>();
        }
    }

    @Override
    protected Class<Commission> getClassConvetor() {
        return Commission.class;
    }

}
