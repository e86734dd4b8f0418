// Stand-in for the IntelliJ IDEA host (not the real platform): access to the one application (com.intellij.idea.Host boots it).
package com.intellij.openapi.application;

import com.intellij.idea.Host;

public class ApplicationManager {

    private ApplicationManager() {
    }

    public static Application getApplication() {
        return Host.getApplication();
    }
}
