package com.inet.xportal.web.event;

import java.io.Serializable;

/**
 * Stand-in for the portal host's EventMessage: a message pushed to the browsers.
 */
public interface EventMessage extends Serializable {
}
