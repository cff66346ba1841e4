package com.inet.xportal.web.event;

import java.io.Serializable;

/**
 * Stand-in for the portal host's SynEventMessage: a message pushed to the browsers.
 */
public interface SynEventMessage extends Serializable {
}
