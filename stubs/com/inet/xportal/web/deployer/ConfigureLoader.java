package com.inet.xportal.web.deployer;

import com.inet.xportal.common.profile.BaseAccountDTO;
import com.inet.xportal.web.host.PortalUsers;

import java.util.Arrays;

/**
 * Stand-in for the portal host's configuration: no shared client, and user profiles from the
 * users file (portal-users.properties).
 */
public enum ConfigureLoader {
    INSTANCE;

    private final Ini ini = new Ini();

    public boolean clientShare() {
        return false;
    }

    public Ini ini() {
        return ini;
    }

    /**
     * The host's settings.
     */
    public static class Ini {
        private final UserProfileHandler userProfile = new UserProfileHandler();

        public UserProfileHandler getHdlUserProfile() {
            return userProfile;
        }
    }

    /**
     * The user profiles.
     */
    public static class UserProfileHandler {
        /**
         * The profile of the user: first, middle and last name from the display name; an unknown
         * user gets the user code as first name.
         */
        public BaseAccountDTO loadAccountProfile(String userCode) {
            String display = PortalUsers.displayName(userCode);
            String[] words = (display == null ? String.valueOf(userCode) : display).trim().split("\\s+");
            BaseAccountDTO account = new BaseAccountDTO();
            account.setFname(words[0]);
            account.setLname(words.length > 1 ? words[words.length - 1] : "");
            account.setMname(words.length > 2 ? String.join(" ", Arrays.copyOfRange(words, 1, words.length - 1)) : "");
            return account;
        }
    }
}
