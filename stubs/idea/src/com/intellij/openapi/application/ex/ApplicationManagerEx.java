// Stand-in for the IntelliJ IDEA host (not the real platform): access to the application's extended operations.
package com.intellij.openapi.application.ex;

import com.intellij.idea.Host;

public class ApplicationManagerEx {

    private ApplicationManagerEx() {
    }

    public static ApplicationEx getApplicationEx() {
        return Host.getApplication();
    }
}
