package com.inet.xportal.web.exception;

import com.inet.web.exception.WebOsException;

/**
 * Stand-in for the portal host's business exception (unchecked): a bad request whose violations
 * stand on the action.
 */
public class WebOSBOException extends WebOsException {
    private static final long serialVersionUID = 1L;

    public WebOSBOException(String message) {
        super(message);
    }

    public WebOSBOException(String message, Throwable cause) {
        super(message, cause);
    }
}
