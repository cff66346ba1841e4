package com.inet.xportal.web.interfaces;

/**
 * Stand-in for the portal host's data service result: the payload written back as JSON.
 */
public interface WebDataService {
    Object getData();
}
