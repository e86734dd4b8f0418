// Stand-in for the IntelliJ IDEA host (not the real platform): the running application (threads, components, modes).
package com.intellij.openapi.application;

import java.util.concurrent.Future;

public interface Application {

    /** Runs the runnable later on the Swing event thread. */
    void invokeLater(Runnable runnable);

    void invokeLater(Runnable runnable, ModalityState state);

    /** Runs the runnable directly (the stand-in has no read/write locks). */
    void runReadAction(Runnable runnable);

    Future<?> executeOnPooledThread(Runnable runnable);

    boolean isUnitTestMode();

    boolean isHeadlessEnvironment();

    boolean isDisposed();

    <T> T getComponent(Class<T> componentClass);

    <T> T[] getComponents(Class<T> baseClass);
}
