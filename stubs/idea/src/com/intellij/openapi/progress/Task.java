// Stand-in for the IntelliJ IDEA host (not the real platform): a task ProgressManager.run() runs with a progress indicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {

    protected final Project myProject;
    protected String myTitle;
    private final boolean myCanBeCancelled;

    public Task(Project project, String title, boolean canBeCancelled) {
        myProject = project;
        myTitle = title;
        myCanBeCancelled = canBeCancelled;
    }

    /** Runs on a background thread. */
    public abstract void run(ProgressIndicator indicator);

    /** Called on the Swing event thread when run() finished without being cancelled. */
    public void onSuccess() {
    }

    /** Called on the Swing event thread when the task was cancelled. */
    public void onCancel() {
    }

    public String getTitle() {
        return myTitle;
    }

    public boolean isCancellable() {
        return myCanBeCancelled;
    }

    public abstract static class Backgroundable extends Task {

        private final PerformInBackgroundOption myBackgroundOption;

        public Backgroundable(Project project, String title, boolean canBeCancelled,
                              PerformInBackgroundOption backgroundOption) {
            super(project, title, canBeCancelled);
            myBackgroundOption = backgroundOption;
        }

        /** True when the task starts without its progress window (the option says so). */
        public boolean shouldStartInBackground() {
            return myBackgroundOption != null && myBackgroundOption.shouldStartInBackground();
        }
    }
}
