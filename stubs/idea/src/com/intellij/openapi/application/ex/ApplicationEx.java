// Stand-in for the IntelliJ IDEA host (not the real platform): application operations beyond Application (save, exit, restart).
package com.intellij.openapi.application.ex;

import com.intellij.openapi.application.Application;

public interface ApplicationEx extends Application {

    /** Writes all stored settings. */
    void saveSettings();

    void exit();

    /** Saves all settings and starts the application again (in this process). */
    void restart();

    void restart(boolean exitConfirmed);
}
