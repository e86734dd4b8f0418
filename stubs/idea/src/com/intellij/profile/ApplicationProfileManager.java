// Stand-in for the IntelliJ IDEA host (not the real platform): base of the IDE-wide profile managers, with a root (current) profile.
package com.intellij.profile;

/**
 * Plug-ins extend this with their own manager. Unlike some IntelliJ builds there is no static
 * getProfileManager(String): callers that look it up by reflection fall back to their own manager.
 */
public abstract class ApplicationProfileManager implements ProfileManager {

    /** The profile used when no other is chosen. */
    public abstract Profile getRootProfile();

    public abstract void setRootProfile(String name);
}
