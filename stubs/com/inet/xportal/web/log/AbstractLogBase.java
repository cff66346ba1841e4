package com.inet.xportal.web.log;

import com.inet.xportal.web.host.Json;
import com.inet.xportal.web.model.RecordLogModel;
import com.inet.xportal.web.util.SecurityUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the portal host's activity log: each record is written as one JSON line to the log
 * "portal.log".
 */
public abstract class AbstractLogBase {
    private static final Logger logger = LoggerFactory.getLogger("portal.log");

    /**
     * Records the entry for the current user and returns it.
     */
    protected RecordLogModel recordData(String appCode, String category, String action, String detail) {
        RecordLogModel record = new RecordLogModel();
        record.setAppCode(appCode);
        record.setCategory(category);
        record.setAction(action);
        record.setDetail(detail);
        record.setUser(SecurityUtil.getPrincipal());
        record.setTime(System.currentTimeMillis());
        logger.info(Json.line(record));
        return record;
    }
}
