// Stand-in for the IntelliJ IDEA host (not the real platform): thrown by ProgressIndicator.checkCanceled() once the user cancelled.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {

    public ProcessCanceledException() {
        super("Canceled");
    }
}
