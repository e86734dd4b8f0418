// Stand-in for the IntelliJ IDEA host (not the real platform): a named set of settings kept by a ProfileManager.
package com.intellij.profile;

import com.intellij.openapi.options.Scheme;

/**
 * A local profile belongs to the IDE; a shared one to a project.
 */
public interface Profile extends Comparable, Scheme {

    String getName();

    void setName(String name);

    boolean isLocal();

    void setLocal(boolean isLocal);

    ProfileManager getProfileManager();

    void setProfileManager(ProfileManager profileManager);
}
