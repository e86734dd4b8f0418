// Stand-in for the IntelliJ IDEA host (not the real platform): base of profiles, keeping name, local flag and manager.
package com.intellij.profile;

import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;

import org.jdom.Element;

/**
 * Profiles are equal when their names are, are ordered by name and print as their name. The name
 * and local flag are stored as option elements (myName, myLocal).
 */
public abstract class ProfileEx implements Profile {

    protected String myName;
    private boolean myLocal = true;
    private ProfileManager myProfileManager;

    public ProfileEx(String name) {
        myName = name;
    }

    public String getName() {
        return myName;
    }

    public void setName(String name) {
        myName = name;
    }

    public boolean isLocal() {
        return myLocal;
    }

    public void setLocal(boolean isLocal) {
        myLocal = isLocal;
    }

    public ProfileManager getProfileManager() {
        return myProfileManager;
    }

    public void setProfileManager(ProfileManager profileManager) {
        myProfileManager = profileManager;
    }

    /** Takes over the other profile's name and local flag. */
    /**
     * Copies all of the other profile's settings through its external form.
     */
    public void copyFrom(Profile profile) {
        Element element = new Element("profile");
        try {
            ((ProfileEx) profile).writeExternal(element);
            readExternal(element);
        } catch (InvalidDataException e) {
            throw new IllegalStateException(e);
        }
    }

    public void readExternal(Element element) throws InvalidDataException {
        for (Object child : element.getChildren("option")) {
            Element option = (Element) child;
            String value = option.getAttributeValue("value");
            if ("myName".equals(option.getAttributeValue("name")) && value != null) {
                myName = value;
            } else if ("myLocal".equals(option.getAttributeValue("name")) && value != null) {
                myLocal = Boolean.parseBoolean(value);
            }
        }
    }

    public void writeExternal(Element element) throws WriteExternalException {
        element.addContent(new Element("option").setAttribute("name", "myName").setAttribute("value", String.valueOf(myName)));
        element.addContent(new Element("option").setAttribute("name", "myLocal").setAttribute("value", String.valueOf(myLocal)));
    }

    public int compareTo(Object o) {
        if (!(o instanceof Profile)) {
            return -1;
        }
        String other = ((Profile) o).getName();
        if (myName == null || other == null) {
            return myName == null ? (other == null ? 0 : -1) : 1;
        }
        return myName.compareToIgnoreCase(other);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProfileEx)) {
            return false;
        }
        String other = ((ProfileEx) o).myName;
        return myName == null ? other == null : myName.equals(other);
    }

    @Override
    public int hashCode() {
        return myName == null ? 0 : myName.hashCode();
    }

    @Override
    public String toString() {
        return myName;
    }
}
