// Stand-in for the IntelliJ IDEA host (not the real platform): a component whose state the host stores (see State/Storage).
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {

    /**
     * The state to store; null stores nothing.
     */
    T getState();

    void loadState(T state);
}
