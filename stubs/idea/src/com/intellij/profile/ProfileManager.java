// Stand-in for the IntelliJ IDEA host (not the real platform): keeps profiles by name.
package com.intellij.profile;

import java.util.Collection;

public interface ProfileManager {

    Collection<Profile> getProfiles();

    /** The profile with the name (managers may fall back to their root profile), or null. */
    Profile getProfile(String name);

    /** Stores the profile under its name, replacing one of the same name. */
    void updateProfile(Profile profile);

    void deleteProfile(String name);

    String[] getAvailableProfileNames();
}
