package com.inet.xportal.web.util;

/**
 * Stand-in for the portal host's security context: the user of the current request's thread, set
 * by the host's dispatcher (sign-in stand-in).
 */
public final class SecurityUtil {
    private static final ThreadLocal<String[]> USER = new ThreadLocal<String[]>();

    private SecurityUtil() {
    }

    /**
     * Sets the current thread's user (user code and display name); a null principal clears it.
     */
    public static void setUser(String principal, String alias) {
        if (principal == null) {
            USER.remove();
        } else {
            USER.set(new String[] { principal, alias });
        }
    }

    /**
     * The current user's code, or null when nobody is signed in.
     */
    public static String getPrincipal() {
        String[] user = USER.get();
        return user == null ? null : user[0];
    }

    /**
     * The current user's display name, or null when nobody is signed in.
     */
    public static String getAlias() {
        String[] user = USER.get();
        return user == null ? null : user[1];
    }
}
