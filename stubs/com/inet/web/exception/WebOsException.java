package com.inet.web.exception;

/**
 * Stand-in for the portal host's base exception (unchecked).
 */
public class WebOsException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public WebOsException(String message) {
        super(message);
    }

    public WebOsException(String message, Throwable cause) {
        super(message, cause);
    }
}
