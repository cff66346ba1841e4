package com.inet.xportal.notify;

import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.host.Json;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the portal host's mail service: writes each message as one JSON line to the log
 * "portal.mail".
 */
@Singleton
public class MessageFactory {
    private static final Logger logger = LoggerFactory.getLogger("portal.mail");

    public void send(String site, String provider, String channel, AckMessageImpl message) {
        Map<String, Object> line = new LinkedHashMap<String, Object>();
        line.put("site", site);
        line.put("provider", provider);
        line.put("channel", channel);
        line.put("message", message);
        logger.info(Json.line(line));
    }
}
