package com.inet.xportal.web.interfaces;

/**
 * Stand-in for the portal host's start-up hook: the host calls init() on each such bean once the
 * container is up.
 */
public interface BeanInitiateInvoke {
    void init();
}
