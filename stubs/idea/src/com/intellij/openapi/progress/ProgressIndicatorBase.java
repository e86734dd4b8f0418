// Stand-in for the IntelliJ IDEA host (not the real platform): a thread-safe ProgressIndicator holding text, fraction and the cancel flag.
package com.intellij.openapi.progress;

public class ProgressIndicatorBase implements ProgressIndicator {

    private volatile boolean running;
    private volatile boolean canceled;
    private volatile String text;
    private volatile String text2;
    private volatile double fraction;
    private volatile boolean indeterminate;

    public void start() {
        running = true;
        canceled = false;
    }

    public void stop() {
        running = false;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void checkCanceled() throws ProcessCanceledException {
        if (canceled) {
            throw new ProcessCanceledException();
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText2(String text) {
        this.text2 = text;
    }

    public String getText2() {
        return text2;
    }

    public void setFraction(double fraction) {
        this.fraction = fraction;
    }

    public double getFraction() {
        return fraction;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }
}
