package com.inet.xportal.cloud.bo;

import com.inet.xportal.web.host.Json;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the portal host's activity notifications (new work for users): writes each
 * notification as one JSON line to the log "portal.notify".
 */
@Singleton
public class ActivityNotifyBO {
    private static final Logger logger = LoggerFactory.getLogger("portal.notify");

    public void notifyUpdate(String site, String uuid, String application, String authorCode, String authorName,
            String brief, List<String> users, Map<String, Object> attributes, Map<String, Object> data) {
        Map<String, Object> line = new LinkedHashMap<String, Object>();
        line.put("site", site);
        line.put("uuid", uuid);
        line.put("application", application);
        line.put("authorCode", authorCode);
        line.put("authorName", authorName);
        line.put("brief", brief);
        line.put("users", users);
        line.put("attributes", attributes);
        line.put("data", data);
        logger.info(Json.line(line));
    }
}
