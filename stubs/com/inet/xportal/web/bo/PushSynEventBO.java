package com.inet.xportal.web.bo;

import com.inet.xportal.web.event.SynEventMessage;
import com.inet.xportal.web.host.Json;

import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the portal host's synchronous push server: writes each message as one JSON line to
 * the log "portal.push".
 */
@Singleton
public class PushSynEventBO {
    private static final Logger logger = LoggerFactory.getLogger("portal.push");

    public void message(SynEventMessage message) {
        logger.info(Json.line(message));
    }
}
