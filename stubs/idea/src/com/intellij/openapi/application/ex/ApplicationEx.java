// Stand-in for the IntelliJ IDEA host (not the real platform): application operations beyond Application (save, exit, restart).
package com.intellij.openapi.application.ex;

import com.intellij.openapi.application.Application;

public interface ApplicationEx extends Application {

    void restart(boolean exitConfirmed);
}
