package com.inet.xportal.web.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the portal host's query string protection: the uri as it is (no signing here).
 */
public final class HttpRequestUtil {
    private HttpRequestUtil() {
    }

    public static String queryStringSecured(HttpServletRequest request, String uri) {
        return uri;
    }
}
