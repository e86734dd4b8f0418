// Stand-in for the IntelliJ IDEA host (not the real platform): name and version of this stand-in host.
package com.intellij.openapi.application;

public class ApplicationInfo {

    private static final ApplicationInfo INSTANCE = new ApplicationInfo();

    public static ApplicationInfo getInstance() {
        return INSTANCE;
    }

    /** The host's major version: system property "idea.standin.major", default 12. */
    public String getMajorVersion() {
        return System.getProperty("idea.standin.major", "12");
    }

    /** A plain number, as plugin repositories compare it: system property "idea.standin.build", default 123. */
    public String getBuildNumber() {
        return System.getProperty("idea.standin.build", "123");
    }
}
