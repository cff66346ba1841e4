package com.inet.xportal.web.bo;

import com.inet.xportal.web.event.EventMessage;
import com.inet.xportal.web.host.Json;

import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the portal host's push server (broadcast to the browsers): writes each message as
 * one JSON line to the log "portal.push".
 */
@Singleton
public class PushEventBO {
    private static final Logger logger = LoggerFactory.getLogger("portal.push");

    public void message(EventMessage message) {
        logger.info(Json.line(message));
    }
}
