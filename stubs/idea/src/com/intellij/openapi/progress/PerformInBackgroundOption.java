// Stand-in for the IntelliJ IDEA host (not the real platform): whether a background task starts hidden or with its progress shown.
package com.intellij.openapi.progress;

public interface PerformInBackgroundOption {

    boolean shouldStartInBackground();
}
