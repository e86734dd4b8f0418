// Stand-in for the IntelliJ IDEA host (not the real platform): the application: Swing threading, a thread pool and the application components.
package com.intellij.idea;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ex.ApplicationEx;
import com.intellij.openapi.diagnostic.Logger;

import javax.swing.SwingUtilities;
import java.awt.GraphicsEnvironment;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

final class ApplicationImpl implements ApplicationEx {

    private static final Logger LOG = Logger.getInstance(ApplicationImpl.class);

    final ComponentContainer components = new ComponentContainer(null, null);
    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Application pooled thread");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile boolean disposed;

    public void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    public void invokeLater(Runnable runnable, ModalityState state) {
        // The real application holds the runnable back until the given modality state allows it;
        // this stub ignores state and posts to the Swing queue at once.
        SwingUtilities.invokeLater(runnable);
    }

    public void runReadAction(Runnable runnable) {
        // The real method takes the read lock first; here the runnable simply runs on the calling
        // thread with no locking.
        runnable.run();
    }

    public Future<?> executeOnPooledThread(final Runnable runnable) {
        return pool.submit(new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    LOG.error(t);
                }
            }
        });
    }

    public boolean isUnitTestMode() {
        return "true".equals(System.getProperty("idea.is.unit.test"));
    }

    public boolean isHeadlessEnvironment() {
        return GraphicsEnvironment.isHeadless();
    }

    public boolean isDisposed() {
        return disposed;
    }

    public <T> T getComponent(Class<T> componentClass) {
        return components.getComponent(componentClass);
    }

    public <T> T[] getComponents(Class<T> baseClass) {
        return components.getComponents(baseClass);
    }

    /** Restarts whether confirmed or not (the stand-in asks nothing). */
    public void restart(boolean exitConfirmed) {
        Host.restart();
    }

    /** Disposes the components and stops the pool. */
    void dispose() {
        components.disposeAll();
        disposed = true;
        pool.shutdown();
    }
}
