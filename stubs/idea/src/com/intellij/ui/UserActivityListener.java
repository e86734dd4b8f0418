// Stand-in for the IntelliJ IDEA host (not the real platform): told when the user changes something in watched components.
package com.intellij.ui;

public interface UserActivityListener {

    void stateChanged();
}
