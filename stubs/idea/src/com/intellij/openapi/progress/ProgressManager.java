// Stand-in for the IntelliJ IDEA host (not the real platform): runs tasks on background threads with a progress indicator (and a window unless headless or in unit-test mode).
package com.intellij.openapi.progress;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import javax.swing.SwingUtilities;

public class ProgressManager {

    private static final Logger LOG = Logger.getInstance(ProgressManager.class);
    private static final ProgressManager INSTANCE = new ProgressManager();
    private static final ThreadLocal<ProgressIndicator> CURRENT = new ThreadLocal<ProgressIndicator>();

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    /** The indicator of the task running on this thread, or null. */
    public ProgressIndicator getProgressIndicator() {
        return CURRENT.get();
    }

    private static boolean showWindows() {
        Application application = ApplicationManager.getApplication();
        return !application.isHeadlessEnvironment() && !application.isUnitTestMode();
    }

    /**
     * Runs task.run(indicator) on a new background thread. Unless headless, in unit-test mode or the
     * task starts in background, a modeless window shows the progress with a Cancel button.
     * When done, onSuccess() (or onCancel() if cancelled) is called on the Swing event thread.
     */
    public void run(final Task task) {
        final ProgressIndicatorBase indicator = new ProgressIndicatorBase();
        indicator.setText(task.getTitle());
        final boolean withWindow = showWindows()
                && !(task instanceof Task.Backgroundable && ((Task.Backgroundable) task).shouldStartInBackground());
        final ProgressWindow[] window = new ProgressWindow[1];
        if (withWindow) {
            invokeOnEdtAndWait(new Runnable() {
                public void run() {
                    window[0] = new ProgressWindow(task.getTitle(), task.isCancellable(), indicator, false);
                    window[0].show();
                }
            });
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                boolean canceled = false;
                CURRENT.set(indicator);
                indicator.start();
                try {
                    task.run(indicator);
                    canceled = indicator.isCanceled();
                } catch (ProcessCanceledException e) {
                    canceled = true;
                } catch (Throwable t) {
                    LOG.error("Task \"" + task.getTitle() + "\" failed", t);
                    canceled = true;
                } finally {
                    indicator.stop();
                    CURRENT.remove();
                }
                final boolean wasCanceled = canceled;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (window[0] != null) {
                            window[0].close();
                        }
                        if (wasCanceled) {
                            task.onCancel();
                        } else {
                            task.onSuccess();
                        }
                    }
                });
            }
        }, "Task: " + task.getTitle());
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Runs process with an indicator and returns when it is done: false when it was cancelled.
     * Called on the Swing event thread (and not headless/unit-test), it runs on a background thread
     * while a modal progress window is shown; otherwise it runs on the calling thread.
     * An exception thrown by process is thrown again here.
     */
    public boolean runProcessWithProgressSynchronously(final Runnable process, String title,
                                                       boolean canBeCanceled, Project project) {
        final ProgressIndicatorBase indicator = new ProgressIndicatorBase();
        indicator.setText(title);
        final Throwable[] failure = new Throwable[1];
        if (SwingUtilities.isEventDispatchThread() && showWindows()) {
            final ProgressWindow window = new ProgressWindow(title, canBeCanceled, indicator, true);
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    failure[0] = runWith(process, indicator);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            window.close();
                        }
                    });
                }
            }, "Progress: " + title);
            thread.setDaemon(true);
            thread.start();
            window.show();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            failure[0] = runWith(process, indicator);
        }
        if (failure[0] instanceof ProcessCanceledException) {
            return false;
        }
        if (failure[0] instanceof RuntimeException) {
            throw (RuntimeException) failure[0];
        }
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        }
        return !indicator.isCanceled();
    }

    /** Runs process on this thread with indicator as the current one; returns what it threw. */
    private static Throwable runWith(Runnable process, ProgressIndicator indicator) {
        ProgressIndicator previous = CURRENT.get();
        CURRENT.set(indicator);
        indicator.start();
        try {
            process.run();
            return null;
        } catch (Throwable t) {
            return t;
        } finally {
            indicator.stop();
            if (previous == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(previous);
            }
        }
    }

    private static void invokeOnEdtAndWait(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (Exception e) {
            LOG.warn(e);
        }
    }
}
