// Stand-in for the IntelliJ IDEA host (not the real platform): progress and cancellation of a running task.
package com.intellij.openapi.progress;

public interface ProgressIndicator {

    void start();

    void stop();

    void cancel();

    boolean isCanceled();

    /** Throws ProcessCanceledException when the task was cancelled. */
    void checkCanceled() throws ProcessCanceledException;

    void setText(String text);

    String getText();

    void setText2(String text);

    String getText2();

    /** 0.0 .. 1.0 */
    void setFraction(double fraction);

    double getFraction();

    void setIndeterminate(boolean indeterminate);

    boolean isIndeterminate();
}
