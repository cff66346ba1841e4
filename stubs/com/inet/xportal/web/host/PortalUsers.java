package com.inet.xportal.web.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Part of the portal host stand-in (sign-in and user profiles): the users file
 * portal-users.properties on the classpath, one "user=Display Name|$role1,$role2" a line.
 */
public final class PortalUsers {
    private static final Properties USERS = load();

    private PortalUsers() {
    }

    private static Properties load() {
        Properties users = new Properties();
        try (InputStream in = PortalUsers.class.getResourceAsStream("/portal-users.properties")) {
            if (in != null) {
                users.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException ex) {
            throw new IllegalStateException("portal-users.properties", ex);
        }
        return users;
    }

    public static boolean exists(String user) {
        return user != null && USERS.containsKey(user);
    }

    /**
     * The user's display name, or null for an unknown user.
     */
    public static String displayName(String user) {
        String entry = user == null ? null : USERS.getProperty(user);
        return entry == null ? null : entry.split("\\|", 2)[0].trim();
    }

    /**
     * The user's roles (none for an unknown user).
     */
    public static List<String> roles(String user) {
        String entry = user == null ? null : USERS.getProperty(user);
        if (entry == null || entry.indexOf('|') < 0) {
            return List.of();
        }
        return Arrays.asList(entry.substring(entry.indexOf('|') + 1).trim().split("\\s*,\\s*"));
    }
}
